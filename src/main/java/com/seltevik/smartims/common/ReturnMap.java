package com.seltevik.smartims.common;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply handed to a web page: {"code":200,"data":...}. Gson writes it as that same JSON
 * text (not as the JSONObject's inner map), so H5 and Weex pages get one shape.
 */
@JsonAdapter(ReturnMap.GsonAdapter.class)
public class ReturnMap<T> extends JSONObject {

    public ReturnMap() {
    }

    public ReturnMap(int code, T data) {
        try {
            put("code", code);
            put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static class GsonAdapter extends TypeAdapter<ReturnMap<?>> {
        @Override
        public void write(JsonWriter out, ReturnMap<?> value) throws IOException {
            out.jsonValue(value == null ? null : value.toString());
        }

        @Override
        public ReturnMap<?> read(JsonReader in) {
            throw new UnsupportedOperationException("ReturnMap is only written");
        }
    }
}

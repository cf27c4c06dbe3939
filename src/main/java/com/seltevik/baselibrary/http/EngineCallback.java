package com.seltevik.baselibrary.http;

import android.content.Context;

import java.util.Map;

/**
 * What an {@link IHttpEngine} reports for one request. onSuccess gets the raw body; both results
 * arrive on the main thread.
 */
public interface EngineCallback {

    void onPreExecute(Context context, Map<String, Object> params);

    void onSuccess(String result);

    void onError(Exception e);
}

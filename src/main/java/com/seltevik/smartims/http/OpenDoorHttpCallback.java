/*
 * Parses each reply body from the door endpoints as JSON and sends it to onSuccess,
 * onSuccessWithoutData or onError according to its code. Subclasses supply T and onSuccess. A 401
 * clears the stored login and, for an instance built with gotoLogin, opens the login screen
 * through ZlpHttpCallback.goToLogin.
 */
package com.seltevik.smartims.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.seltevik.baselibrary.http.EngineCallback;
import com.seltevik.baselibrary.http.HttpUtils;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.ZlpLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开门接口数据返回统一处理
 *
 * The status is read from "code". 200 and 404 (no key for this door) both reach onSuccess with
 * the whole reply parsed into T, so callers branch on its code; a 200 with empty "data" goes to
 * onSuccessWithoutData.
 */
public abstract class OpenDoorHttpCallback<T> implements EngineCallback {
    private static final String TAG = "OpenDoorHttpCallback";

    protected abstract void onSuccess(String msg, T data);

    public static final int CODE_SUCCESS = 200;// 200:请求成功
    public static final int CODE_NO_KEY = 404;// 404:没有该门的钥匙
    private static final int CODE_UNAUTHORIZED = 401;// token过期接口返回401

    private boolean mGotoLogin = false;

    public OpenDoorHttpCallback() {}

    public OpenDoorHttpCallback(boolean gotoLogin) {
        mGotoLogin = gotoLogin;
    }

    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(String result) {
        ZlpLog.d(TAG, "success =" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt and getString throw when code or msg is missing, and the catch turns that
            // into onError.
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            // optString yields "" for a missing data key, so a 200 without data counts as empty.
            String data = jsonObject.optString("data");
            if (code == CODE_UNAUTHORIZED) {
                // The login is cleared before onError, so the error handler already sees the user
                // signed out.
                LoginSpUtil.cleanUserInfo();
                onError(new Exception(msg));
                if (mGotoLogin) {
                    ZlpHttpCallback.goToLogin(ZlpApplication.getInstance());
                }
            } else if (code == CODE_SUCCESS && TextUtils.isEmpty(data)) {
                onSuccessWithoutData();
            } else if (code == CODE_SUCCESS || code == CODE_NO_KEY) {
                // The empty-data check covers only 200, so a 404 with no data still reaches
                // onSuccess with the parsed reply.
                onSuccess(msg, (T) new Gson().fromJson(result, HttpUtils.analysisClazzInfo(this)));
            } else {
                onError(new Exception(msg));
            }
        } catch (JSONException | JsonParseException e) {
            ZlpLog.d(TAG, "JSONException =" + e.getMessage());
            onError(e);
        }
    }

    protected void onSuccessWithoutData() {
        ZlpLog.d(TAG, "onSuccessWithoutData");
    }
}

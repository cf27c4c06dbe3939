/*
 * Parses each reply body as JSON and routes it by errcode to onSuccess, onSuccessWithoutData or
 * onError, clearing the stored login on a 401. T comes from the subclass's type argument through
 * HttpUtils.analysisClazzInfo. goToLogin lives here and is also called by OpenDoorHttpCallback and
 * ZlpHttpCallbackString.
 */
package com.seltevik.smartims.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.seltevik.baselibrary.http.EngineCallback;
import com.seltevik.baselibrary.http.HttpUtils;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.ZlpLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口数据返回统一处理
 *
 * Success is errcode 0. The whole reply is parsed into T (the type argument of the subclass;
 * a raw subclass gets Gson's Object form) and passed to onSuccess. An empty "data" goes to
 * onSuccessWithoutData instead.
 */
public abstract class ZlpHttpCallback<T> implements EngineCallback {
    private static final String TAG = "ZlpHttpCallback";

    protected abstract void onSuccess(String msg, T data);

    public static final int CODE_SUCCESS = 0;// 0:请求成功
    private static final int CODE_UNAUTHORIZED = 401;// token过期接口返回401

    // 是否需要跳转到登录
    private boolean mGotoLogin = false;

    public ZlpHttpCallback() {}

    public ZlpHttpCallback(boolean gotoLogin) {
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
            int code = jsonObject.getInt("errcode");
            String msg = jsonObject.getString("msg");
            // Unlike the optString in OpenDoorHttpCallback, getString throws when data is absent,
            // so {"errcode":0,"msg":"ok"} ends in onError.
            String data = jsonObject.getString("data");
            if (code == CODE_UNAUTHORIZED) {
                LoginSpUtil.cleanUserInfo();
                onError(new Exception(msg));
                // Only instances built with gotoLogin true open the login screen; the error is
                // reported either way.
                if (mGotoLogin) {
                    goToLogin(ZlpApplication.getInstance());
                }
            } else if (code == CODE_SUCCESS) {
                // Only an empty string counts: data "" goes to onSuccessWithoutData, while {} or
                // [] is non-empty text and reaches onSuccess.
                if (TextUtils.isEmpty(data)) {
                    onSuccessWithoutData();
                } else {
                    // The whole reply, not just data, is parsed into T, which is why the result
                    // classes keep data in a nested DataBean.
                    onSuccess(msg, (T) new Gson().fromJson(result, HttpUtils.analysisClazzInfo(this)));
                }
            } else {
                onError(new Exception(msg));
            }
        } catch (JSONException | JsonParseException e) {
            ZlpLog.d(TAG, "JSONException =" + e.getMessage());
            onError(e);
        }
    }

    /**
     * Callers pass the application context, which can start an activity only with
     * FLAG_ACTIVITY_NEW_TASK. Package-private access lets the other callbacks in this package call
     * it.
     */
    static void goToLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This only logs by default. Override it to react.
     */
    protected void onSuccessWithoutData() {
        ZlpLog.d(TAG, "onSuccessWithoutData");
    }
}

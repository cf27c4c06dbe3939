/*
 * Turns one raw reply body into this callback's own results: it reads errcode, msg and data, then
 * sends errcode 401 to onError after clearing the stored user info, sends errcode 0 to onSuccess
 * or onSuccessWithoutData, and sends any other code to onError. A body that cannot be parsed also
 * goes to onError.
 */
package com.seltevik.smartims.http;

import android.content.Context;
import android.text.TextUtils;

import com.seltevik.baselibrary.http.EngineCallback;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.ZlpLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口数据返回统一处理（整段返回）
 *
 * Success is errcode 0. onSuccess gets the server's msg and the whole reply as text; callers
 * parse it themselves (T names the type for HttpUtils.analysisClazzInfo). An empty "data" goes
 * to onSuccessWithoutData, which forwards to onSuccess by default.
 */
public abstract class ZlpHttpCallbackString<T> implements EngineCallback {
    private static final String TAG = "ZlpHttpCallbackString";

    protected abstract void onSuccess(String msg, String data);

    public static final int CODE_SUCCESS = 0;// 0:请求成功
    private static final int CODE_UNAUTHORIZED = 401;// token过期接口返回401

    // 是否需要跳转到登录
    private boolean mGotoLogin = false;

    public ZlpHttpCallbackString() {}

    /**
     * Pass true to open the login screen after a 401; the no-argument constructor leaves this off.
     */
    public ZlpHttpCallbackString(boolean gotoLogin) {
        mGotoLogin = gotoLogin;
    }

    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
    }

    @Override
    public void onSuccess(String result) {
        ZlpLog.d(TAG, "success =" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt and getString throw JSONException for a missing key, so a reply lacking
            // errcode, msg or data ends in onError through the catch.
            int code = jsonObject.getInt("errcode");
            String msg = jsonObject.getString("msg");
            String data = jsonObject.getString("data");
            if (code == CODE_UNAUTHORIZED) {
                // The user info is cleared before onError runs, so the error handler already sees
                // the cleared state.
                LoginSpUtil.cleanUserInfo();
                onError(new Exception(msg));
                if (mGotoLogin) {
                    ZlpHttpCallback.goToLogin(ZlpApplication.getInstance());
                }
            } else if (code == CODE_SUCCESS) {
                // Example: {"errcode":0,"msg":"ok","data":""} goes to onSuccessWithoutData; both
                // branches pass the whole reply text, not just data.
                if (TextUtils.isEmpty(data)) {
                    onSuccessWithoutData(msg, result);
                } else {
                    onSuccess(msg, result);
                }
            } else {
                onError(new Exception(msg));
            }
        } catch (JSONException e) {
            ZlpLog.d(TAG, "JSONException =" + e.getMessage());
            onError(e);
        }
    }

    /**
     * An override must call onSuccess itself if it still wants the data path.
     */
    protected void onSuccessWithoutData(String msg, String result) {
        ZlpLog.d(TAG, "onSuccessWithoutData");
        onSuccess(msg, result);
    }
}

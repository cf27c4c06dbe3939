/*
 * Checks a JSON reply for errcode and reports the outcome without passing any payload on. An
 * errcode of 0 calls onSuccess(msg, null). A 401 clears the stored login, calls onError and, if
 * enabled through the constructor, opens the login screen. Other values and malformed JSON call
 * onError. Only errcode and msg are read, so the reply may omit data.
 */
package com.seltevik.smartims.http;

import android.content.Context;
import android.content.Intent;

import com.seltevik.baselibrary.http.EngineCallback;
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
 */
public abstract class ZlpHttpCallbackSlide implements EngineCallback {
    private static final String TAG = "ZlpHttpCallbackSlide";

    /**
     * 抽象方法onSuccess
     *
     * @param message
     * @param data
     */
    protected abstract void onSuccess(String message, String data);

    public static final int CODE_SUCCESS = 0;// 0:请求成功
    private static final int CODE_UNAUTHORIZED = 401;// token过期接口返回401

    // 是否需要跳转到登录
    private boolean mGotoLogin = false;


    public ZlpHttpCallbackSlide() {}

    public ZlpHttpCallbackSlide(boolean gotoLogin) {
        mGotoLogin = gotoLogin;
    }

    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
    }

    @Override
    public void onSuccess(String result) {
        ZlpLog.d(TAG, "ZlpHttpCallbackSlide success =" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("errcode");
            // msg must be present on every reply; without it getString throws and the result
            // becomes onError instead of success.
            String msg = jsonObject.getString("msg");
            if (code == CODE_UNAUTHORIZED) {
                LoginSpUtil.cleanUserInfo();
                onError(new Exception(msg));
                if (mGotoLogin) {
                    goToLogin(ZlpApplication.getInstance());
                }
            } else if (code == CODE_SUCCESS) {
                // The second argument is always null here, so a subclass that dereferences data
                // throws NullPointerException and must take what it needs from msg.
                onSuccess(msg, null);
            } else {
                onError(new Exception(msg));
            }
        } catch (JSONException e) {
            ZlpLog.d(TAG, "JSONException =" + e.getMessage());
            e.printStackTrace();
            onError(e);
        }
    }

    private void goToLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected void onSuccessWithoutData() {
        ZlpLog.d(TAG, "onSuccessWithoutData");
    }
}

/*
 * Routes a JSON reply whose status sits in the ret field. A value of 0 gives the subclass msg plus
 * the full reply text. A 401 clears stored login data, optionally opens the login screen and then
 * reports onError. Every other value, and text that cannot be parsed, reports onError. The boolean
 * constructor decides whether a 401 navigates to login, and the no-argument one leaves it off.
 */
package com.seltevik.smartims.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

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
 */
public abstract class ZlpHttpCallbackQq implements EngineCallback {
    private static final String TAG = "ZlpHttpCallbackQq";
    /**
     * 抽象方法onSuccess
     *
     * @param msg
     * @param data
     */
    protected abstract void onSuccess(String msg, String data);
    public static final int CODE_SUCCESS = 0;// 0:请求成功
    private static final int CODE_UNAUTHORIZED = 401;// token过期接口返回401
    // 是否需要跳转到登录
    private boolean mGotoLogin = false;
    public ZlpHttpCallbackQq() {}
    public ZlpHttpCallbackQq(boolean gotoLogin) {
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
            // The status key is ret, not errcode; a reply with only errcode throws JSONException
            // here and goes to onError.
            int code = jsonObject.getInt("ret");
            String msg = jsonObject.getString("msg");
            if (code == CODE_UNAUTHORIZED) {
                LoginSpUtil.cleanUserInfo();
                // The login activity is started from the application context, which is why
                // goToLogin adds FLAG_ACTIVITY_NEW_TASK; starting an activity from a non-activity
                // context requires a new task.
                if (mGotoLogin) {
                    goToLogin(ZlpApplication.getInstance());
                }
                onError(new Exception(msg));

            } else if (code == CODE_SUCCESS) {
                if (TextUtils.isEmpty(result)) {
                    onSuccessWithoutData();
                } else {
                    onSuccess(msg, result);
                }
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
        ZlpLog.d(TAG,"onSuccessWithoutData");
    };
}

/*
 * Turns a JSON reply from the ad reporting calls into a callback for the subclass, keyed on the
 * field named code rather than errcode. A code of 401 wipes stored login data, raises onError with
 * the reply's msg and, if the boolean constructor was given true, starts the login screen. A code
 * of 200 leads to onSuccess or, for an empty data field, onSuccessWithoutData. Every other code
 * and every parse failure leads to onError. Subclasses receive the whole reply text as the second
 * argument.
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
 * 广告接口数据返回统一处理（上报处理）
 *
 */
public abstract class ZlpHttpCallbackAdReport<T> implements EngineCallback {

    private static final String TAG = "ZlpHttpCallbackAdReport";

    /**
     * 抽象方法onSuccess
     *
     * @param message
     * @param data
     */
    protected abstract void onSuccess(String message, String data);

    public static final int CODE_SUCCESS = 200;// 200:请求成功
    private static final int CODE_UNAUTHORIZED = 401;// token过期接口返回401

    // 是否需要跳转到登录
    private boolean mGotoLogin = false;


    public ZlpHttpCallbackAdReport() {}

    public ZlpHttpCallbackAdReport(boolean gotoLogin) {
        mGotoLogin = gotoLogin;
    }

    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
    }

    @Override
    public void onSuccess(String result) {
        try {
            ZlpLog.e(TAG,"onSuccess ="+result);
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String data = jsonObject.getString("data");
            String msg = jsonObject.getString("msg");
            // onError runs before the login screen is started, so the subclass sees the failure
            // whether or not mGotoLogin is set.
            if (code == CODE_UNAUTHORIZED) {
                LoginSpUtil.cleanUserInfo();
                onError(new Exception(msg));
                if (mGotoLogin) {
                    goToLogin(ZlpApplication.getInstance());
                }
            } else if (code == CODE_SUCCESS) {
                if (TextUtils.isEmpty(data)) {
                    ZlpLog.d(TAG, "success without data");
                    onSuccessWithoutData(msg, result);
                } else {
                    onSuccess(msg, result);
                }
            } else {
                onError(new Exception(msg));
            }
        } catch (JSONException e) {
            ZlpLog.d(TAG, "JSONException ="+e.getMessage());
            e.printStackTrace();
            onError(e);
        }
    }

    private void goToLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The default forwards to onSuccess with the full reply, so a subclass that does not override
     * this handles both 200 cases in one place.
     */
    protected void onSuccessWithoutData(String message, String result) {
        ZlpLog.d(TAG, "onSuccessWithoutData");
        onSuccess(message, result);
    }
}

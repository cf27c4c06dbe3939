/*
 * Parses a JSON reply from the ad calls into one of three outcomes for a subclass. An errcode of
 * 401 clears saved login data, reports an error and, when the constructor asked for it, opens the
 * login screen. An errcode of 200 goes to onSuccess or onSuccessWithoutData, and any other code,
 * or text that is not valid JSON, goes to onError. onSuccess(String) takes the raw body, and
 * subclasses implement onSuccess(String, String), which receives the full body rather than the
 * data field.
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
 * 广告接口数据返回统一处理
 *
 */
public abstract class ZlpHttpCallbackAdConfig<T> implements EngineCallback {

    private static final String TAG = "ZlpHttpCallbackAdConfig";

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


    public ZlpHttpCallbackAdConfig() {}

    public ZlpHttpCallbackAdConfig(boolean gotoLogin) {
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
            // getInt and getString throw JSONException when a key is missing, so a body without
            // errcode, data or msg ends in the catch block and onError.
            int code = jsonObject.getInt("errcode");
            String data = jsonObject.getString("data");
            String msg = jsonObject.getString("msg");
            if (code == CODE_UNAUTHORIZED) {
                LoginSpUtil.cleanUserInfo();
                onError(new Exception(msg));
                if (mGotoLogin) {
                    goToLogin(ZlpApplication.getInstance());
                }
            } else if (code == CODE_SUCCESS) {
                // Example: {"errcode":200,"data":"","msg":"ok"} takes this branch and, unless the
                // subclass overrides it, ends in onSuccess("ok", whole body).
                if (TextUtils.isEmpty(data)) {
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

    protected void onSuccessWithoutData(String message, String result) {
        ZlpLog.d(TAG, "onSuccessWithoutData");
        onSuccess(message, result);
    }
}

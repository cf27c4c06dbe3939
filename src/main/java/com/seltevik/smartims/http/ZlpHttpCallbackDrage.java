/*
 * Parses a JSON reply keyed on errcode and hands the subclass only the contents of its data field,
 * not the whole body. An errcode of 0 calls onSuccess(msg, data). A 401 clears the saved login,
 * calls onError and then, if the constructor was passed true, starts the login screen. Any other
 * value or invalid JSON calls onError. There is no separate no-data path: an empty data string
 * still reaches onSuccess.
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

public abstract class ZlpHttpCallbackDrage implements EngineCallback {
    private static final String TAG = "ZlpHttpCallbackDrage";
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


    public ZlpHttpCallbackDrage() {}

    public ZlpHttpCallbackDrage(boolean gotoLogin) {
        mGotoLogin = gotoLogin;
    }

    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
    }

    @Override
    public void onSuccess(String result) {
        ZlpLog.d(TAG, "ZlpHttpCallbackDrageSuccess =" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("errcode");
            String msg = jsonObject.getString("msg");
            // data is read before the code is checked, so a reply lacking it fails with
            // JSONException and reaches onError even when errcode is 401 or an error code, and the
            // 401 cleanup does not run.
            String data = jsonObject.getString("data");
            if (code == CODE_UNAUTHORIZED) {
                LoginSpUtil.cleanUserInfo();
                onError(new Exception(msg));
                if (mGotoLogin) {
                    goToLogin(ZlpApplication.getInstance());
                }
            } else if (code == CODE_SUCCESS) {
                // Example: {"errcode":0,"msg":"ok","data":"abc"} gives onSuccess("ok", "abc").
                onSuccess(msg, data);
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

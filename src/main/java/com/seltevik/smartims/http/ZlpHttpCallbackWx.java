/*
 * Treats a JSON reply as successful when it carries no readable errcode, and as a failure
 * otherwise. The inner try reads errcode and errmsg; if errcode is missing, code stays -1 and
 * onSuccess receives an empty msg with the full reply text. When errcode is present, onError
 * carries errmsg, or an empty message if errmsg is absent. Text that is not JSON at all is
 * reported to onError by the outer catch. No 401 check is made here.
 */
package com.seltevik.smartims.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.seltevik.baselibrary.http.EngineCallback;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.util.ZlpLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZlpHttpCallbackWx implements EngineCallback {
    private static final String TAG = "ZlpHttpCallbackWx";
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
    public ZlpHttpCallbackWx() {}
    public ZlpHttpCallbackWx(boolean gotoLogin) {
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
            // 没有errcode字段时视为成功
            int code = -1;
            String msg = "";
            try {
                code = jsonObject.getInt("errcode");
                msg = jsonObject.getString("errmsg");
            }catch (Exception e){
                e.printStackTrace();
            }
            // Example: {"a":1} leaves code at -1 and calls onSuccess("", that text), while
            // {"errcode":5,"errmsg":"bad"} calls onError with "bad".
            if (code == -1) {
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

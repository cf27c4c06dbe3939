/*
 * Wraps NIM SDK login and logout for the call screens, saves the LoginInfo that a successful login
 * returns, and judges whether a ringing call has expired. login builds credentials from the user
 * record in LoginSpUtil. On success, saveNimLoginInfo writes the LoginInfo as Gson JSON under
 * XML_KEY_LOGIN_INFO through ZlpSpUtil, and loginInfo() reads that same key back. The timeout
 * helpers compare the two long fields of an AppRingOut. One shared instance is reached through
 * getInstance.
 */
package com.seltevik.smartims.ui.call;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.ui.call.model.AppRingOut;
import com.seltevik.smartims.ui.login.UserInfoResult;
import com.seltevik.smartims.util.LoginSpUtil;

public class NimCallHelper {

    private static final String TAG = NimCallHelper.class.getSimpleName();

    private static final String XML_NAME_NIM = "xml_name_nim";

    private static final String XML_KEY_LOGIN_INFO = "xml_key_login_info";

    private NimCallHelper() {
    }

    /**
     * 获取单例
     */
    public static NimCallHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        /**
         * Built when SingletonHolder is first loaded, which happens on the first getInstance call,
         * so class initialization creates it exactly once.
         */
        private static final NimCallHelper INSTANCE = new NimCallHelper();
    }

    /**
     * True only when timeStamp is greater than ringTimeout: timeStamp 40 against ringTimeout 30
     * gives true, and equal values give false. A null record counts as timed out.
     */
    public boolean isCallTimeOut(AppRingOut appRingOut) {
        if (appRingOut != null) {
            return appRingOut.getTimeStamp() > appRingOut.getRingTimeout();
        }
        return true;
    }

    /**
     * Subtracts timeStamp from ringTimeout, drops one and multiplies by 1000. For example,
     * ringTimeout 30 and timeStamp 20 give a differ of 10 and a result of 9000, while equal values
     * give -1000. A null record gives 0.
     */
    public long getCallTimeOutRelease(AppRingOut appRingOut) {
        if (appRingOut != null) {
            long differ = appRingOut.getRingTimeout() - appRingOut.getTimeStamp();
            Log.d(TAG, "time out : " + differ);
            return (differ - 1) * 1000L;
        }
        return 0;
    }

    public void login(final OnLoginCallback onLoginCallback) {
        UserInfoResult.UserInfo userInfo = LoginSpUtil.getUserInfo();

        // Without a stored user record the method returns early and onLoginCallback is never
        // invoked.
        if (userInfo == null) {
            return;
        }
        // 登录
        LoginInfo loginInfo = new LoginInfo(userInfo.getUser_av_id(), userInfo.getUser_av_token(), userInfo.getNetease_key());
        // onFailed and onException both end in onLoginFail, and only onSuccess saves the returned
        // LoginInfo before it notifies the caller.
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        Log.i(TAG, "login success");
                        saveNimLoginInfo(param);
                        if (onLoginCallback != null) {
                            onLoginCallback.onLoginSuccess(param);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.e(TAG, "login failed : " + code);
                        if (onLoginCallback != null) {
                            onLoginCallback.onLoginFail();
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.e(TAG, "login exception : " + exception.getMessage());
                        exception.printStackTrace();
                        if (onLoginCallback != null) {
                            onLoginCallback.onLoginFail();
                        }
                    }
                };
        NIMClient.getService(AuthService.class).login(loginInfo)
                .setCallback(callback);

    }

    public void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    public SDKOptions options() {
        SDKOptions options = new SDKOptions();
        options.sdkStorageRootPath = "/sdcard/com.seltevik.smartims/";
        return options;
    }

    private void saveNimLoginInfo(LoginInfo loginInfo) {
        if (loginInfo == null) {
            return;
        }
        ZlpSpUtil.put(XML_KEY_LOGIN_INFO, new Gson().toJson(loginInfo));
    }

    /**
     * Returns null when nothing was saved or the stored string is empty; otherwise it returns the
     * LoginInfo parsed from the saved JSON.
     */
    public LoginInfo loginInfo() {
        String value = ZlpSpUtil.get(XML_KEY_LOGIN_INFO, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Log.d(TAG, "netease login info=" + value);
        return new Gson().fromJson(value, LoginInfo.class);
    }

    private void clearNimLoginInfo() {
        ZlpSpUtil.put(XML_KEY_LOGIN_INFO, "");
    }

    public interface OnLoginCallback {
        void onLoginSuccess(LoginInfo loginInfo);

        void onLoginFail();
    }
}

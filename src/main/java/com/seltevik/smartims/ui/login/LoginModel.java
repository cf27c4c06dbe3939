/*
 * Hands each login, registration, verification-code, third-party auth, unbind and slide-check
 * request to the matching static ApiController method. The caller's callback goes through
 * unchanged, so the result goes wherever ApiController sends it. The class keeps no state of its
 * own. Only bindDevice does more than forward its arguments: it first gathers the push
 * registration id, the app version and a device label, then makes its call.
 */
package com.seltevik.smartims.ui.login;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.http.ZlpHttpCallback;
import com.seltevik.smartims.http.ZlpHttpCallbackString;
import com.seltevik.smartims.http.ZlpHttpCallbackBind;
import com.seltevik.smartims.http.ZlpHttpCallbackDrage;
import com.seltevik.smartims.http.ZlpHttpCallbackQq;
import com.seltevik.smartims.http.ZlpHttpCallbackSlide;
import com.seltevik.smartims.http.ZlpHttpCallbackWx;
import com.seltevik.smartims.util.ConfigUtil;

/**
 * Has no fields, so a new instance can be made per presenter and nothing has to be shared between
 * calls.
 */
public class LoginModel implements LoginContract.Model {


    @Override
    public void doLogin(String params, ZlpHttpCallback callback) {
        ApiController.doLogin(params, callback);
    }

    @Override
    public void sendVerifyCode(String phoneNumber, ZlpHttpCallback callback) {
        ApiController.sendVerifyCode(phoneNumber, callback);
    }

    @Override
    public void verifyCodeCheck(String phoneNumber, String verifyCode, ZlpHttpCallback callback) {
        ApiController.verifyCodeCheck(phoneNumber, verifyCode, callback);
    }

    @Override
    public void loginByPassword(String phone, String password,ZlpHttpCallbackString callback) {
        ApiController.loginByPassword(phone,password,callback);
    }

    @Override
    public void registerCode(String phone, String resType, ZlpHttpCallbackString callback) {
        ApiController.registerCode(phone,resType,callback);
    }

    @Override
    public void register(String phone, String resType, String pwdValue, String smsCode, String openid, String userInfo, ZlpHttpCallbackString callback) {
        ApiController.register(phone,resType,pwdValue,smsCode,openid,userInfo,callback);
    }

    @Override
    public void bindDevice(ZlpHttpCallbackString callback) {
        TelephonyManager tm = (TelephonyManager) ZlpApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Read from ConfigUtil on each call rather than cached, so every bind uses the current
        // value; it is logged below so the value shows up in debug output.
        String registrationId = ConfigUtil.getJpushRegistrationId();
        String deviceModel = android.os.Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        Log.d("bindDevice", "registrationId=" + registrationId);
        // The device label joins manufacturer and model with no separator; for example
        // manufacturer "ABC" and model "Z9" become "ABCZ9".
        ApiController.bindDevice(registrationId,ConfigUtil.getAppVersion(),manufacturer + deviceModel,callback);
    }

    @Override
    public void getQQUserInfo(String access_token, String openid, ZlpHttpCallbackQq zlpHttpCallback) {
        ApiController.getQQUserInfo(access_token,openid,zlpHttpCallback);
    }

    @Override
    public void authQQ(String openid, String userInfo, ZlpHttpCallbackString callback) {
        ApiController.authQQ(openid,userInfo,callback);
    }

    @Override
    public void authPhone(String mobile, String type, String openid, ZlpHttpCallbackString callback) {
        ApiController.authPhone(mobile,type,openid,callback);
    }

    @Override
    public void getWXAccessToken(String code, String grantType, ZlpHttpCallbackWx zlpHttpCallback) {
        ApiController.getWXAccessToken(code,grantType,zlpHttpCallback);
    }

    @Override
    public void getWXUserInfo(String access_token, String openid, ZlpHttpCallbackWx zlpHttpCallback) {
        ApiController.getWXUserInfo(access_token,openid,zlpHttpCallback);
    }

    @Override
    public void authWX(String openid, String userInfo, ZlpHttpCallbackString callback) {
        ApiController.authWX(openid,userInfo,callback);
    }

    @Override
    public void resetCode(String phone, ZlpHttpCallbackString callback) {
        ApiController.resetCode(phone,callback);
    }

    @Override
    public void passwordReset(String phone, String pwdValue, String code, ZlpHttpCallbackString callback) {
        ApiController.passwordReset(phone,pwdValue,code,callback);
    }

    @Override
    public void qqUnBind(ZlpHttpCallbackBind zlpHttpCallback) {
        ApiController.qqUnBind(zlpHttpCallback);
    }

    @Override
    public void wxUnBind(ZlpHttpCallbackBind zlpHttpCallback) {
        ApiController.wxUnBind(zlpHttpCallback);
    }

    @Override
    public void authQQMine(String openid, String userInfo, ZlpHttpCallbackBind callback) {
        ApiController.authQQMine(openid,userInfo,callback);
    }

    @Override
    public void authWXMine(String openid, String userInfo, ZlpHttpCallbackBind callback) {
        ApiController.authWXMine(openid,userInfo,callback);
    }

    /**
     * The callback comes before the mobile here, unlike most methods in this class, and that order
     * is kept when calling ApiController.
     */
    @Override
    public void getDragInfo(ZlpHttpCallbackDrage zlpHttpCallback, String mobile) {
        ApiController.getDragInfo(zlpHttpCallback,mobile);
    }

    /**
     * Passes the user's slide answer and mobile on, with the callback first, in the same order as
     * getDragInfo.
     */
    @Override
    public void checkSliding(ZlpHttpCallbackSlide zlpHttpCallback, String answer, String mobile) {
        ApiController.checkSliding(zlpHttpCallback,answer,mobile);
    }
}

/*
 * Groups the interfaces that link the login screens to their presenter and network layer.
 * Presenter methods take user input, Model methods take the same input plus a callback, and views
 * receive outcomes through methods such as onSuccess and onFailed. LoginActivity implements Login,
 * whose two string methods carry every outcome, which is why that activity tracks which request is
 * pending.
 */
package com.seltevik.smartims.ui.login;

import com.seltevik.smartims.base.BaseView;
import com.seltevik.smartims.http.ZlpHttpCallback;
import com.seltevik.smartims.http.ZlpHttpCallbackString;
import com.seltevik.smartims.http.ZlpHttpCallbackBind;
import com.seltevik.smartims.http.ZlpHttpCallbackDrage;
import com.seltevik.smartims.http.ZlpHttpCallbackQq;
import com.seltevik.smartims.http.ZlpHttpCallbackSlide;
import com.seltevik.smartims.http.ZlpHttpCallbackWx;

/**
 * Login页面的Contract
 * 在这个类中把Presenter，View和Model按照不同的功能模块进行了分类，
 * 可以对接口进行归类，每个实现类实现其各自的接口即可，
 * 各个接口通过方法名即可知道每个此方法的作用，
 * 将所有的方法都写在一个类文档中，非常利于项目的规划，如下
 */
public class LoginContract {

    /**
     * Every Model method returns void and delivers its result through the callback argument; the
     * callback type follows the reply, such as ZlpHttpCallbackQq for QQ user info and
     * ZlpHttpCallbackWx for the WeChat token and user info.
     */
    interface Model {
        void doLogin(String body, ZlpHttpCallback callback);

        void sendVerifyCode(String phone, ZlpHttpCallback callback);

        void verifyCodeCheck(String phone, String code, ZlpHttpCallback callback);

        void getQQUserInfo(String access_token, String openid, ZlpHttpCallbackQq callback);

        void loginByPassword(String number, String password, ZlpHttpCallbackString callback);

        void registerCode(String number, String resType, ZlpHttpCallbackString callback);

        void register(String number, String resType, String password, String code, String openid, String info, ZlpHttpCallbackString callback);

        void authQQ(String openid, String info, ZlpHttpCallbackString callback);

        void authWX(String openid, String info, ZlpHttpCallbackString callback);

        void resetCode(String number, ZlpHttpCallbackString callback);

        void authPhone(String number, String resType, String openid, ZlpHttpCallbackString callback);

        void passwordReset(String number, String password, String verification_code, ZlpHttpCallbackString callback);

        void bindDevice(ZlpHttpCallbackString callback);

        void qqUnBind( ZlpHttpCallbackBind callback);

        void wxUnBind(ZlpHttpCallbackBind callback);

        void authQQMine(String openid, String info, ZlpHttpCallbackBind callback);

        void authWXMine(String openid, String info, ZlpHttpCallbackBind callback);

        void getWXAccessToken(String code, String grantType, ZlpHttpCallbackWx callback);

        void getWXUserInfo(String access_token, String openid, ZlpHttpCallbackWx callback);

        /**
         * Unlike the other methods, the callback comes first and the phone number last, here and
         * in checkSliding, and Presenter keeps the same order.
         */
        void getDragInfo(ZlpHttpCallbackDrage callback,String number);

        void checkSliding(ZlpHttpCallbackSlide callback, String answer, String number);

    }

    /**
     * Package-private, unlike Login; only onVerifyCodeSendSuccess carries data, and each other
     * outcome is signalled by which method is called.
     */
    interface View extends BaseView{

        /**
         * doLogin success
         */
        void onSuccess();

        /**
         * doLogin failed
         */
        void onFailed();

        /**
         * onLoading
         */
        void onLoading();

        /**
         * onVerifyCodeSendSuccess
         */
        void onVerifyCodeSendSuccess(String data);

        /**
         * onVerifyCodeSendError
         */
        void onVerifyCodeSendError();

        /**
         * onVerifyCodeSuccess
         */
        void onVerifyCodeSuccess();

        /**
         * onVerifyCodeError
         */
        void onVerifyCodeError();

        /**
         * onVerifyCodeChecking
         */
        void onVerifyCodeChecking();

    }

    /**
     * Public contract that LoginActivity implements; success and failure each carry a single
     * string, which may be a raw reply, JSON text or an error message, and the implementer decides
     * how to read it.
     */
    public interface Login extends BaseView {

        void onSuccess(String data);

        void onFailed(String errorInfo);
    }


    /**
     * Mirrors most Model calls without the callback argument; preLogin stands where Model has
     * doLogin, bindDevice has no counterpart, and getDragInfo and checkSliding still take their
     * callback from the caller.
     */
    interface Presenter {


        void preLogin(String number);


        void sendVerifyCode(String number);


        void verifyCodeCheck(String number, String code);


        void getQQUserInfo(String access_token, String openid);


        void loginByPassword(String number, String password);

        void registerCode(String number, String resType);

        void register(String number, String resType, String password, String code, String openid, String info);

        /**
         * LoginActivity calls this with the openid and the user-info string returned for
         * getQQUserInfo.
         */
        void authQQ(String openid, String info);

        void authWX(String openid, String info);

        /**
         * LoginActivity calls this after checking that the number has 11 characters, and the reply
         * reaches its onSuccess as JSON text.
         */
        void resetCode(String number);

        void authPhone(String number, String resType, String openid);

        void passwordReset(String number, String password, String verification_code);

        void qqUnBind();

        void wxUnBind();

        void authQQMine(String openid, String info);

        void authWXMine(String openid, String info);


        void getWXAccessToken(String code, String grantType);

        void getWXUserInfo(String access_token, String openid);

        void getDragInfo(ZlpHttpCallbackDrage callback,String phone);

        void checkSliding(ZlpHttpCallbackSlide callback, String answer, String phone);

    }
}

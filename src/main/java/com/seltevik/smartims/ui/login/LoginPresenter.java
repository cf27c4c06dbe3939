/*
 * Turns the login screen's requests into model calls, and the model's callbacks into view updates;
 * most results go to the view cast to LoginContract.Login. Password login, registration and the QQ
 * and WeChat auth flows parse the response body into LoginTokenResult. When a token is issued they
 * call onLoginSuccess, which saves the token, stores the phone number kept in mPhoneNumber and
 * then runs bindDevice. bindDevice reads shared-preference flags to decide whether to set the
 * JPush alias and whether to register the device with the server. Because onLoginSuccess reads
 * mPhoneNumber, each flow that reaches it sets that field first, either before the request or
 * inside its callback.
 */
package com.seltevik.smartims.ui.login;

import android.util.Log;

import cn.finalteam.toolsfinal.StringUtils;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.seltevik.baselibrary.http.HttpUtils;
import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.base.BasePresenter;
import com.seltevik.smartims.http.ZlpHttpCallback;
import com.seltevik.smartims.http.ZlpHttpCallbackString;
import com.seltevik.smartims.http.ZlpHttpCallbackBind;
import com.seltevik.smartims.http.ZlpHttpCallbackDrage;
import com.seltevik.smartims.http.ZlpHttpCallbackQq;
import com.seltevik.smartims.http.ZlpHttpCallbackSlide;
import com.seltevik.smartims.http.ZlpHttpCallbackWx;
import com.seltevik.smartims.util.LoginSpUtil;

import java.util.Random;

import org.json.JSONObject;

public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter {
    private static final String TAG = "LoginPresenter";
    /**
     * Created once in the constructor; the request methods here reach ApiController only through
     * it.
     */
    private LoginContract.Model mModel;

    /**
     * Static, so every presenter instance shares it. bindDevice overwrites it with the stored
     * value before each alias check, and -1 means no alias request sequence exists yet.
     */
    public static int sequence = -1;     //sequence of the JPush alias request

    public LoginPresenter() {
        mModel = new LoginModel();
    }


    @Override
    public void preLogin(String userNumber) {
        getView().onLoading();
        // The number is saved to preferences and kept in mPhoneNumber, so a later onLoginSuccess
        // stores it as the bound number.
        LoginSpUtil.saveUserMobile(userNumber);
        mPhoneNumber = userNumber;
        getView().onFailed();
    }

    @Override
    public void verifyCodeCheck(String phoneNumber, String verifyCode) {
    }

    @Override
    public void sendVerifyCode(String phoneNumber) {
        // The view receives data.toString(), the string form of whatever object the callback
        // delivers, rather than the raw response body.
        mModel.sendVerifyCode(phoneNumber, new ZlpHttpCallback<Object>() {
            @Override
            public void onSuccess(String code, Object data) {
                Log.d(TAG, "onSuccess=" + code + " data = " + data);
                getView().onVerifyCodeSendSuccess(data.toString());
            }


            @Override
            public void onError(Exception e) {
                Log.d(TAG, "Exception" + e.getMessage());
                getView().onVerifyCodeSendError();
            }
        });
    }

    /**
     * Phone number of the account being logged in. It is set by preLogin, loginByPassword and
     * register before the request, or from the response in authQQ and authWX, and onLoginSuccess
     * copies it into the bind_number preference.
     */
    private String mPhoneNumber;

    /**
     * Order matters: the token is saved first, and bind_number must be written before bindDevice
     * runs, because bindDevice reads it back from preferences to set the JPush alias.
     */
    private void onLoginSuccess(String token) {
        /* 登录成功 */
        Log.d(TAG, "onLoginSuccess");
        LoginSpUtil.saveToken(token);
        ZlpSpUtil.put("bind_number", mPhoneNumber);
        bindDevice();
    }

    public void bindDevice() {
        // Read from preferences rather than from mPhoneNumber, so a direct call to this public
        // method still uses the last stored number; a single space is the default when nothing is
        // stored.
        String numberTemp = ZlpSpUtil.get("bind_number", " ");
        boolean flagTemp = ZlpSpUtil.get("bind_device", false);
        boolean flagNumber = ZlpSpUtil.get("bind_number_jpush", false);
        Log.d(TAG, " bindDevice flag = " + flagTemp + " number=" + numberTemp + " flag_number=" + flagNumber);
        //绑定手机号
        if (!flagNumber && !StringUtils.isEmpty(numberTemp)) {
            //查询sp有没有存储seq
            sequence = ZlpSpUtil.get("bind_sequence_jpush", -1);
            // The alias is requested only when the bind_number_jpush flag is false, the number is
            // non-empty and no sequence is stored. The static sequence is assigned before this
            // check, so it holds the stored value even when the request is skipped; for example a
            // stored 4521 skips setAlias and leaves sequence at 4521.
            if (sequence == -1) {
                // nextInt(10000000) yields 0 to 9,999,999, so a new sequence can never equal the
                // -1 marker.
                sequence = new Random().nextInt(10000000);
                Log.d(TAG, "setAlias sequence= " + sequence + " number=" + numberTemp);
                // JPush reports the alias result asynchronously, tagged with this sequence, so the
                // result can be matched to this request through the static field.
                JPushInterface.setAlias(ZlpApplication.getInstance(), sequence, numberTemp);
            }
        }

        // The server-side device bind runs whenever bind_device is false. A success sets the flag
        // to true and an error sets it back to false, so the next call tries again.
        if (!flagTemp) {
            //绑定设备
            mModel.bindDevice(new ZlpHttpCallbackString() {
                @Override
                protected void onSuccess(String code, String data) {
                    ZlpSpUtil.put("bind_device", true);
                    Log.d(TAG, "bindDevice onSuccess=" + data);
                }

                @Override
                public void onError(Exception e) {
                    ZlpSpUtil.put("bind_device", false);
                    ZlpApplication.getInstance().initJpush();
                    Log.d(TAG, "bindDevice onError=" + e.getMessage());
                }

                @Override
                protected void onSuccessWithoutData(String code, String result) {
                    // A success response with no data also counts as bound; super is still called
                    // so the base class handling runs as well.
                    ZlpSpUtil.put("bind_device", true);
                    Log.d(TAG, "bindDevice onSuccessWithoutData");
                    super.onSuccessWithoutData(code, result);
                }
            });
        }
    }

    @Override
    public void loginByPassword(final String phone, String password) {
        // Set before the request so that onLoginSuccess, reached from the callback, stores this
        // phone as bind_number.
        mPhoneNumber = phone;
        Log.d(TAG, "loginByPassword phone=" + phone);
        mModel.loginByPassword(phone, password, new ZlpHttpCallbackString<LoginTokenResult>() {

            // The view hears of success only when "data" exists and is not empty. A missing "data"
            // or a body that does not parse goes to onError, so the view gets onFailed.
            @Override
            public void onSuccess(String code, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // When "data" is present but empty, neither onSuccess nor onFailed reaches the
                    // view.
                    String strReturn = jsonObject.getString("data");
                    if (!StringUtils.isEmpty(strReturn)) {
                        Gson gson = new Gson();
                        // The Gson target type comes from HttpUtils.analysisClazzInfo applied to
                        // this anonymous callback, whose declared type argument is
                        // LoginTokenResult, and the result is cast to that class.
                        LoginTokenResult loginTokenResult = (LoginTokenResult) gson.fromJson(result, HttpUtils.analysisClazzInfo(this));
                        // The token is stored and device binding is started before the view is
                        // told; if getData() is null, the exception goes through the catch to
                        // onFailed.
                        onLoginSuccess(loginTokenResult.getData().getToken());
                        ((LoginContract.Login) getView()).onSuccess(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Calls this callback's own onError override, so parse failures reach the view
                    // as onFailed with the exception message.
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void getQQUserInfo(String access_token, String openid) {
        Log.d(TAG, "getQQUserInfo openid=" + openid);
        // The view gets the raw result string from the QQ user info request, not the response
        // code.
        mModel.getQQUserInfo(access_token, openid, new ZlpHttpCallbackQq(true) {
            @Override
            public void onSuccess(String code, String result) {
                ((LoginContract.Login) getView()).onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void registerCode(String phone, String resType) {
        Log.d(TAG, "registerCode mobile=" + phone + " res_type=" + resType);
        // Here the view receives the response body rather than the code, unlike loginByPassword,
        // which passes the code.
        mModel.registerCode(phone, resType, new ZlpHttpCallbackString() {

            @Override
            public void onSuccess(String code, String result) {
                ((LoginContract.Login) getView()).onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void register(String phone, String resType, String pwdValue, String smsCode, String openid, String userInfo) {
        Log.d(TAG, "registerCode mobile=" + phone + " res_type=" + resType + " openid=" + openid
                + " user_info=" + userInfo);
        // Set before the request so the token branch below stores the registering phone as
        // bind_number.
        mPhoneNumber = phone;
        mModel.register(phone, resType, pwdValue, smsCode, openid, userInfo, new ZlpHttpCallbackString<LoginTokenResult>() {

            @Override
            public void onSuccess(String code, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String strReturn = jsonObject.getString("data");
                    // Same token handling as loginByPassword: an empty "data" ends the call
                    // without any view callback.
                    if (!StringUtils.isEmpty(strReturn)) {
                        Gson gson = new Gson();
                        LoginTokenResult loginTokenResult = (LoginTokenResult) gson.fromJson(result, HttpUtils.analysisClazzInfo(this));
                        onLoginSuccess(loginTokenResult.getData().getToken());
                        ((LoginContract.Login) getView()).onSuccess(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void authQQ(String openid, String userInfo) {
        Log.d(TAG, "authQQ openid=" + openid + " user_info=" + userInfo);
        mModel.authQQ(openid, userInfo, new ZlpHttpCallbackString<LoginTokenResult>() {
            @Override
            public void onSuccess(String back, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String strReturn = jsonObject.getString("data");
                    if (!StringUtils.isEmpty(strReturn)) {
                        Gson gson = new Gson();
                        LoginTokenResult loginTokenResult = (LoginTokenResult) gson.fromJson(result, HttpUtils.analysisClazzInfo(this));
                        // Uses the code inside "data", not the outer back code. Any value other
                        // than "200", including null, is treated as a completed login: the phone
                        // and token from the response are stored and the device is bound. For
                        // example "201" runs onLoginSuccess and then the view gets "201"; "200"
                        // skips that step and the view still gets "200".
                        String code = loginTokenResult.getData().getCode();
                        Log.d(TAG, "authQQ code=" + code);
                        if (!"200".equals(code)) {
                            // mPhoneNumber is taken from the response here because the caller
                            // passes no phone in this flow.
                            mPhoneNumber = loginTokenResult.getData().getPhone();
                            onLoginSuccess(loginTokenResult.getData().getToken());
                        }
                        ((LoginContract.Login) getView()).onSuccess(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void authPhone(String mobile, String type, String openid) {
        Log.d(TAG, "authPhone mobile=" + mobile + " res_type=" + type + " openid=" + openid);
        mModel.authPhone(mobile, type, openid, new ZlpHttpCallbackString<LoginTokenResult>() {
            @Override
            public void onSuccess(String back, String result) {
                Log.d(TAG, "authPhone onSuccess=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String strReturn = jsonObject.getString("data");
                    if (!StringUtils.isEmpty(strReturn)) {
                        Gson gson = new Gson();
                        // Only the inner code is passed on; no token is saved and onLoginSuccess
                        // is not called in this flow.
                        LoginTokenResult loginTokenResult = (LoginTokenResult) gson.fromJson(result, HttpUtils.analysisClazzInfo(this));
                        ((LoginContract.Login) getView()).onSuccess(loginTokenResult.getData().getCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "authPhone onError=" + e.getMessage());
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void getWXAccessToken(String code, String grantType) {
        Log.d(TAG, "getQQUserInfo code=" + code + " grant_type=" + grantType);
        // The onSuccess parameter named code shadows the method's own code argument; the view
        // receives the result body.
        mModel.getWXAccessToken(code, grantType, new ZlpHttpCallbackWx() {
            @Override
            public void onSuccess(String code, String result) {
                ((LoginContract.Login) getView()).onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void getWXUserInfo(String access_token, String openid) {
        Log.d(TAG, "getWXUserInfo openid=" + openid);
        // As with the QQ call, the raw user info body goes to the view.
        mModel.getWXUserInfo(access_token, openid, new ZlpHttpCallbackWx() {
            @Override
            public void onSuccess(String code, String result) {
                ((LoginContract.Login) getView()).onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void authWX(String openid, String userInfo) {
        Log.d(TAG, "authWX openid=" + openid + " user_info=" + userInfo);
        mModel.authWX(openid, userInfo, new ZlpHttpCallbackString<LoginTokenResult>() {
            @Override
            public void onSuccess(String back, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String strReturn = jsonObject.getString("data");
                    if (!StringUtils.isEmpty(strReturn)) {
                        Gson gson = new Gson();
                        LoginTokenResult loginTokenResult = (LoginTokenResult) gson.fromJson(result, HttpUtils.analysisClazzInfo(this));
                        // Same rule as authQQ: an inner code other than "200" stores the phone and
                        // token from the response and binds the device before the view gets the
                        // code.
                        String code = loginTokenResult.getData().getCode();
                        Log.d(TAG, "authWX code=" + code);
                        if (!"200".equals(code)) {
                            mPhoneNumber = loginTokenResult.getData().getPhone();
                            onLoginSuccess(loginTokenResult.getData().getToken());
                        }
                        ((LoginContract.Login) getView()).onSuccess(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void resetCode(String phone) {
        Log.d(TAG, "resetCode mobile=" + phone);
        // The view receives the response body on success; on error the log shows the localized
        // message while the view gets getMessage.
        mModel.resetCode(phone, new ZlpHttpCallbackString() {
            @Override
            public void onSuccess(String code, String result) {
                Log.d(TAG, "resetCode onSuccess=" + result);
                ((LoginContract.Login) getView()).onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "resetCode onError=" + e.getLocalizedMessage());
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }


    @Override
    public void passwordReset(String phone, String pwdValue, String code) {
        Log.d(TAG, "passwordReset mobile=" + phone + " code=" + code);
        // No token is saved here, so a password reset never logs the user in; only the outer back
        // code is passed to the view.
        mModel.passwordReset(phone, pwdValue, code, new ZlpHttpCallbackString<LoginTokenResult>() {
            @Override
            public void onSuccess(String back, String result) {
                // The view gets the outer response code whether "data" is empty or not. A malformed
                // body or a missing "data" key goes to onError instead.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String strReturn = jsonObject.getString("data");
                    if (!StringUtils.isEmpty(strReturn)) {
                        Gson gson = new Gson();
                        LoginTokenResult loginTokenResult = (LoginTokenResult) gson.fromJson(result, HttpUtils.analysisClazzInfo(this));
                        ((LoginContract.Login) getView()).onSuccess(back);
                    } else {
                        ((LoginContract.Login) getView()).onSuccess(back);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void qqUnBind() {
        Log.d(TAG, "qqUnBind");
        // Exceptions thrown while notifying the view are printed and swallowed, so they never
        // become onFailed, unlike the auth flows, which route them to onError.
        mModel.qqUnBind(new ZlpHttpCallbackBind(true) {
            @Override
            public void onSuccess(String back, String result) {
                try {
                    ((LoginContract.Login) getView()).onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void wxUnBind() {
        Log.d(TAG, "wxUnBind");
        // Same as qqUnBind: the view gets the raw result, and an exception from the view call is
        // only printed.
        mModel.wxUnBind(new ZlpHttpCallbackBind(true) {
            @Override
            public void onSuccess(String back, String result) {
                try {
                    ((LoginContract.Login) getView()).onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void authQQMine(String openid, String userInfo) {
        Log.d(TAG, "authQQMine openid=" + openid + " user_info=" + userInfo);
        // Only the view call sits inside the try, so the body is passed on without being parsed.
        mModel.authQQMine(openid, userInfo, new ZlpHttpCallbackBind(true) {
            @Override
            public void onSuccess(String code, String result) {
                try {
                    ((LoginContract.Login) getView()).onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    @Override
    public void authWXMine(String openid, String userInfo) {
        Log.d(TAG, "authWXMine openid=" + openid + " user_info=" + userInfo);
        // Unlike authQQMine, the body is parsed here and only errcode reaches the view.
        mModel.authWXMine(openid, userInfo, new ZlpHttpCallbackBind(true) {
            @Override
            public void onSuccess(String code, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws if "errcode" is missing or not a number, and in that case the
                    // view gets onFailed. The number is passed to the view as a string, so 0
                    // becomes "0".
                    int errcode = jsonObject.getInt("errcode");
                    Log.d(TAG, "authWXMine code=" + errcode);
                    ((LoginContract.Login) getView()).onSuccess("" + errcode);
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                ((LoginContract.Login) getView()).onFailed(e.getMessage());
            }
        });
    }

    /**
     * The caller's callback goes straight to the model, so the presenter neither sees the result
     * nor touches the view; the caller handles both outcomes.
     */
    @Override
    public void getDragInfo(final ZlpHttpCallbackDrage zlpHttpCallback, String mobile) {
        Log.d(TAG, " getDragInfo ");
        mModel.getDragInfo(zlpHttpCallback, mobile);
    }

    /**
     * Same pass-through as getDragInfo: the slide answer and mobile go to the model, and the
     * caller's callback receives the result.
     */
    @Override
    public void checkSliding(ZlpHttpCallbackSlide zlpHttpCallback, String answer, String mobile) {
        Log.d(TAG, " checkSliding ");
        mModel.checkSliding(zlpHttpCallback, answer, mobile);
    }

}

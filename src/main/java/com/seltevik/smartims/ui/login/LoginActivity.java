/*
 * Runs the login screen: it checks the phone and password fields, starts password login, QQ login,
 * WeChat authorization and a password-reset code request through LoginPresenter, and reacts to
 * each result in onSuccess or onFailed. Those callbacks carry only a string, so the type field
 * records which request is pending and chooses how the reply is read. A QQ login moves type from 2
 * to 3 as it chains the user-info reply into an authorization request. Errors appear in a banner
 * that showError slides in and later hides through mHandler, which toMainActivity also uses for
 * its delayed hand-off. EventBus registration lasts from onCreate to onDestroy.
 */
package com.seltevik.smartims.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.android.tu.loadingdialog.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.seltevik.baselibrary.ioc.FindById;
import com.seltevik.baselibrary.ioc.OnClick;
import com.seltevik.smartims.R;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.common.eventbean.MineBindResultBean;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.ui.main.MainPresenter;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.SystemUtil;
import com.seltevik.smartims.view.RequestOkDialog;
import com.seltevik.smartims.view.VerificationCodeDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginActivity extends BaseMvpActivity<LoginPresenter> implements LoginContract.Login {
    private final static String TAG = "LoginActivity";
    /**
     * Each FindById field is bound to the view with that layout id; toast_error is the banner that
     * showError animates.
     */
    @FindById(R.id.login_btn)
    private Button login_btn;
    @FindById(R.id.phone_number)
    private EditText phone_nunmber;
    @FindById(R.id.password)
    private EditText password;
    @FindById(R.id.password_open_layout)
    private LinearLayout password_open_layout;
    @FindById(R.id.password_open_btn)
    private ImageView password_open_btn;
    @FindById(R.id.register_btn)
    private Button register_btn;
    @FindById(R.id.forget_password)
    private TextView forget_password;
    @FindById(R.id.weixin_login)
    private ImageButton weixin_login;
    @FindById(R.id.qq_login)
    private ImageButton qq_login;
    @FindById(R.id.toast_error)
    private TextView toast_error;


    /**
     * Created in initData; showError and toMainActivity post to it, and clearing it drops every
     * pending show, hide and navigation step.
     */
    private Handler mHandler;
    /**
     * Slides a view over 350 ms from one of its own heights above down into place; mHiddenAction
     * does the reverse, from its place to one height above.
     */
    private TranslateAnimation mShowAction = null;
    private TranslateAnimation mHiddenAction = null;
    private int type = 1;//1 密码登录 2 qq用户信息 3 qq授权结果 4 重置密码
    /**
     * Trimmed phone number from the last login, register or reset action; onSuccess saves it or
     * passes it on as the phone extra.
     */
    private String number_str = "";


    private Tencent mTencent;//qq登陆的实例
    private IUiListener tencentLoginListener = null;//qq回调函数
    /**
     * Openid given to getQqUserInfo; onSuccess uses it to request QQ authorization and to open the
     * quick-login screen.
     */
    private String openid = null;
    /**
     * Set by showDrag; its negative button dismisses it before opening the password reset screen.
     */
    VerificationCodeDialog verificationCodeDialog = null;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        // The WeChat button is hidden unless SystemUtil reports WeChat as available.
        if (!SystemUtil.isWeixinAvilible(this)) {
            weixin_login.setVisibility(View.GONE);
        } else {
            weixin_login.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        Log.d(TAG, "initData");
        // showError posts to mHandler and guards only its clear step, so initData has to run
        // before any error is shown.
        mHandler = new Handler();
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(350);

        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(350);
        // Prepared here so that showOkDialog can reuse the builder and only swap its message.
        loadBuilder = new RequestOkDialog.Builder(this)
                .setMessage("登录成功")
                .setCancelable(true)
                .setCancelOutside(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new MainPresenter asks for config info every time the screen returns to the
        // foreground.
        new MainPresenter().getConfigInfo(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the same code 101 that onSuccess and onFailed pass once a reply arrives, while
        // requests start with 102.
        showOrHideLoadingDlg(this, "网络请求中..", 101);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        // Dismisses a success dialog that is still on screen so it does not outlive the activity
        // window.
        if (dialog_my != null && dialog_my.isShowing()) {
            dialog_my.dismiss();
        }
        MyActivityManager.getInstance().popOneActivity(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and released in onDestroy, so mineBindResult receives events only while
        // the activity exists.
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.qq_login)
    private void qqLogin(View view) {
        Log.d(TAG, "qqLogin");
        if (!SystemUtil.isNetworkConnected(this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }
        qq_Login();
    }

    @OnClick(R.id.weixin_login)
    private void weixinLogin(View view) {
        Log.d(TAG, "weixinLogin");
        if (!SystemUtil.isNetworkConnected(this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }
        regToWx();
    }


    @OnClick(R.id.password_open_layout)
    private void showOrHidePassword(View view) {
        showOrHide(password);
    }

    private void showOrHide(EditText edit) {
        Log.d(TAG, "showOrHide");
        // The cursor position is saved first and restored at the end, so changing the input type
        // does not move it.
        int selection = edit.getSelectionStart();
        // Any input type other than exactly TEXT plus PASSWORD counts as visible: a field in TEXT
        // plus VISIBLE_PASSWORD switches to hidden and gets the disabled eye icon, and the next
        // tap reverses that.
        if (edit.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password_open_btn.setBackgroundResource(R.drawable.password_disable);
        } else {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            password_open_btn.setBackgroundResource(R.drawable.password_visible);
        }
        edit.setSelection(selection);
    }

    @OnClick(R.id.login_btn)
    private void login(View view) {
        Log.d(TAG, "login");
        if (!SystemUtil.isNetworkConnected(this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }
        // Trimmed before the checks, so an entry with leading or trailing spaces is judged on its
        // inner characters only.
        number_str = phone_nunmber.getText().toString().trim();
        if (StringUtils.isEmpty(number_str)) {
            showError(toast_error, "请输入手机号码");
            return;
        }
        // Only the length is checked: any 11 characters pass, and a 10-character entry stops here
        // with a format error.
        if (number_str.length() != 11) {
            showError(toast_error, "手机号码格式有误");
            return;
        }
        String password_str = password.getText().toString().trim();
        if (StringUtils.isEmpty(password_str)) {
            showError(toast_error, "请输入密码");
            return;
        }
        // Passwords shorter than 6 trimmed characters are refused locally and no request is sent.
        if (password_str.length() < 6) {
            showError(toast_error, "密码错误");
            return;
        }
        if (mHandler != null) {
            // Drops a pending banner hide or delayed navigation before the new request starts.
            mHandler.removeCallbacksAndMessages(null);
        }
        getPresenter().loginByPassword(number_str, password_str);
        // Marks the pending reply as a password login, so onSuccess saves the number and opens
        // MainActivity.
        type = 1;
        showOrHideLoadingDlg(this, "网络请求中..", 102);
    }

    @OnClick(R.id.register_btn)
    private void register(View view) {
        Log.d(TAG, "register");
        if (!SystemUtil.isNetworkConnected(this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }
        number_str = phone_nunmber.getText().toString().trim();
        // The typed number is passed on even if it is empty or invalid; RegisterActivity receives
        // it under the phone extra.
        startActivity(new Intent(this, RegisterActivity.class).putExtra("phone", number_str));
    }

    @OnClick(R.id.forget_password)
    private void clickForgetPassword(View view) {
        Log.d(TAG, "clickForgetPassword");
        sendResetPassword();
    }

    private void sendResetPassword() {
        Log.d(TAG, "sendResetPassword");
        if (!SystemUtil.isNetworkConnected(this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }
        number_str = phone_nunmber.getText().toString().trim();
        if (StringUtils.isEmpty(number_str)) {
            showError(toast_error, "请输入手机号码");
            return;
        }
        if (number_str.length() != 11) {
            showError(toast_error, "手机号码格式有误");
            return;
        }
        getPresenter().resetCode(number_str);
        showOrHideLoadingDlg(this, "网络请求中..", 102);
        // type 4 tells onSuccess to parse the reply as the reset-code JSON.
        type = 4;

    }

    /**
     * 显示错误字符串
     */
    private void showError(final View view, String errorStr) {
        Log.d(TAG, "showError");
        // Clearing every queued runnable cancels the hide step of an earlier message, so the new
        // text gets its full display time.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ((TextView) view).setText(errorStr);
        // The banner slides in at once and slides up out 7000 ms later; a second error within
        // those 7 seconds restarts the cycle.
        mHandler.postDelayed(new Runnable() {


            @Override
            public void run() {
                view.startAnimation(mShowAction);
                view.setVisibility(View.VISIBLE);
            }
        }, 0);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.startAnimation(mHiddenAction);
                view.setVisibility(View.INVISIBLE);
            }
        }, 7000);

    }

    private void regToWx() {
        Log.d(TAG, "regToWx");
        if (!ZlpApplication.getInstance().getApi().isWXAppInstalled()) {
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope; state is the current time in milliseconds as a string,
        // which differs on each request.
        req.scope = "snsapi_userinfo";
        req.state = System.currentTimeMillis() + "";
        ZlpApplication.getInstance().getApi().sendReq(req);
        ZlpApplication.getInstance().setRes_type("wx");
        ZlpApplication.getInstance().setWx_bind_type(1);
        showOrHideLoadingDlg(this, "网络请求中..", 102);
    }

    /**
     * qq登陆
     */
    public void qq_Login() {
        Log.d(TAG, "qq_Login");
        // A new Tencent instance and listener are built on every QQ click, and onActivityResult
        // routes the SDK result to the latest listener.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(),
                "com.seltevik.smartims.fileprovider");
        tencentLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // The SDK completion object is cast to JSONObject, and its openid and access_token
                // feed getQqUserInfo.
                JSONObject response = (JSONObject) o;
                Log.i(TAG, "#onComplete");
                getUserInfo(response);
            }

            private void getUserInfo(JSONObject json) {
                try {
                    String open_id = json.get("openid").toString();
                    String access_token = json.get("access_token").toString();
                    getQqUserInfo(access_token, open_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
                showError(toast_error, uiError.errorMessage);
                Log.i(TAG, "#onError " + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                showError(toast_error, "QQ授权已取消");
                Log.i(TAG, "#onCancel 取消");
            }
        };
        // If a session is already valid, no login runs and its token and openid go straight to
        // the user info request.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", tencentLoginListener);//若用户已登录则不调用login
        } else {
            getQqUserInfo(mTencent.getAccessToken(), mTencent.getOpenId());
        }
    }

    public void getQqUserInfo(String access_token, String openid) {
        // Kept for onSuccess, which needs the openid again after the user-info reply arrives.
        this.openid = openid;
        getPresenter().getQQUserInfo(access_token, openid);
        // type 2 makes the next onSuccess treat its data as QQ user info.
        type = 2;
    }

    @Override
    public void onSuccess(final String data) {
        Log.d(TAG, "onSuccess=" + data);
        // Replies may arrive on any thread, so handling moves to the UI thread, and each branch
        // starts by closing the loading dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(LoginActivity.this, "网络请求中..", 101);

                if (type == 1) {//密码登录
                    LoginSpUtil.saveUserMobile(number_str);
                    toMainActivity();
                    showOkDialog("登录成功");
                } else if (type == 2) {//qq登录请求授权
                    // The user-info string is sent for QQ authorization and also kept on the
                    // application together with the openid and res_type qq; type becomes 3 so the
                    // authorization reply reaches the next branch.
                    getPresenter().authQQ(openid, data);
                    ZlpApplication.getInstance().setOpenid(LoginActivity.this.openid);
                    ZlpApplication.getInstance().setUser_info(data);
                    ZlpApplication.getInstance().setRes_type("qq");
                    type = 3;
                    Log.d(TAG, "type=" + type);
                } else if (type == 3) {//qq登录请求授权结果
                    // A reply of exactly "200" opens QuickLoginActivity with type 1 and the
                    // openid; any other string logs the user in and goes to MainActivity.
                    if (!"200".equals(data)) {
                        toMainActivity();
                        showOkDialog("登录成功");
                    } else {
                        startActivity(new Intent(LoginActivity.this, QuickLoginActivity.class).putExtra("type", 1).putExtra("openid", openid));
                    }
                } else if (type == 4) {
                    try {
                        // Expects an object with errcode, msg and a data string that itself holds
                        // JSON with code and num; a missing key or a parse error ends in the catch
                        // and no message is shown.
                        JSONObject json = new JSONObject(data);
                        Log.d(TAG, "success =" + json.toString());
                        json.getInt("errcode");
                        String data_str = json.getString("data");
                        String msg = json.getString("msg");
                        JSONObject json_data = new JSONObject(data_str);
                        String code = json_data.getString("code");
                        String num = json_data.getString("num");
                        // When code is not "200", num decides the next step: num 4 opens the
                        // verification dialog, while num 3 goes straight to the password reset
                        // screen. When code is "200", msg is shown in the banner.
                        if (!"200".equals(code)) {
                            int num_int = Integer.parseInt(num);
                            if (num_int > 3) {
                                // This already runs on the UI thread, where runOnUiThread runs the
                                // action at once.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDrag();
                                    }
                                });

                            } else {
                                startActivity(new Intent(LoginActivity.this, PasswordResetActivity.class).putExtra("phone", number_str));
                            }
                        } else {
                            showError(toast_error, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    public void showDrag() {
        Log.d(TAG, "showDrag");
        // The dialog gets the presenter and the current number, so its own requests use the same
        // phone.
        verificationCodeDialog = new VerificationCodeDialog(LoginActivity.this, getPresenter(), number_str);
        verificationCodeDialog.show();
        verificationCodeDialog.setOnClickBottomListener(new VerificationCodeDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                Log.d(TAG, "onPositiveClick");
            }

            @Override
            public void onNegtiveClick() {
                // Cancelling the dialog still leads to the reset screen with the same number; the
                // positive button only logs.
                Log.d(TAG, "onNegtiveClick");
                if (verificationCodeDialog != null) {
                    verificationCodeDialog.dismiss();
                }
                startActivity(new Intent(LoginActivity.this, PasswordResetActivity.class).putExtra("phone", number_str));
            }
        });
    }

    @Override
    public void onFailed(final String data) {
        Log.d(TAG, "onFailed=" + data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(LoginActivity.this, "网络请求中..", 101);
                // The failure text from the presenter is shown in the banner as it is.
                showError(toast_error, data);
            }
        });


    }

    private void toMainActivity() {
        // Waits 400 ms before opening MainActivity and finishing; the success dialog shown right
        // after this call is created before the delayed step runs, and a later showError or login
        // click clears it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        }, 400);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one in toMainActivity, leaves with no enter animation and
        // with the slide_bottom_out exit.
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    /**
     * 重写返回键方法
     *
     * @param keyCode 键值
     * @param event   event
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes this screen and every activity that MyActivityManager tracks as Web or
            // Origin, then returns false instead of passing the key to the superclass.
            finish(); // back
            MyActivityManager.getInstance().finishAllActivity(MyActivityManager.ActivityType.Web);
            MyActivityManager.getInstance().finishAllActivity(MyActivityManager.ActivityType.Origin);
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 把qq登录授权的结果交给Tencent处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult=" + requestCode);
        // Every result goes to the Tencent SDK with the current QQ listener, which is null until
        // qq_Login has run; only when request and result code both equal 10100 is the data also
        // given to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, intent, tencentLoginListener);
        if (requestCode == 10100) {
            if (resultCode == 10100) {
                Tencent.handleResultData(intent, tencentLoginListener);
            }
        }
    }

    public static Intent buildIntent(Context context, int from) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The origin goes under the extra key "intent from", spelled with a space, so any reader
        // must use that exact key.
        intent.putExtra("intent from", from);
        return intent;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
        //所有要求工作在主线程中执行
    public void mineBindResult(MineBindResultBean result) {
        Log.d(TAG, "mineBindResult");
        if (result.getType() == 2) {
            showError(toast_error, result.getMsg());
        }
    }

    /**
     * First set in initData; showOkDialog still builds one if it is null.
     */
    private RequestOkDialog.Builder loadBuilder = null;
    /**
     * Holds the last dialog created by showOkDialog so that onDestroy can dismiss it.
     */
    private LoadingDialog dialog_my = null;

    private void showOkDialog(String msg) {
        if (loadBuilder != null) {
            loadBuilder.setMessage(msg);
        } else {
            loadBuilder = new RequestOkDialog.Builder(this)
                    .setMessage(msg)
                    .setCancelable(true)
                    .setCancelOutside(true);
        }
        // A new dialog is created on each call and replaces the reference; it is shown only while
        // the activity is not finishing.
        dialog_my = loadBuilder.create();
        if (!isFinishing()) {
            dialog_my.show();
        }
    }
}

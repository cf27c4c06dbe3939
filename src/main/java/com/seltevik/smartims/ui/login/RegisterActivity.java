/*
 * Runs a phone-number registration screen that also offers QQ and WeChat sign-in. The field type
 * records which presenter request is outstanding, so the one onSuccess callback moves a chain
 * along. Phone auth (1) leads to a register-code request (2), whose result opens either the
 * verification dialog or RegisterInActivity. QQ user info (3) leads to QQ auth (4), which opens
 * MainActivity or QuickLoginActivity. A shared Handler schedules both the error banner and delayed
 * navigation, so clearing its callbacks cancels both. The privacy checkbox gates the next button,
 * and ticking it opens a dialog whose agree button unlocks only after a ten-second countdown.
 */
package com.seltevik.smartims.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.seltevik.smartims.common.ConfigInfoResult;
import com.seltevik.smartims.common.eventbean.MineBindResultBean;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.SystemUtil;
import com.seltevik.smartims.view.CommonDialog;
import com.seltevik.smartims.view.RequestOkDialog;
import com.seltevik.smartims.view.VerificationCodeDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Serves as the presenter's view, the checkbox listener and the privacy dialog's button listener,
 * so all three sets of callbacks land on this one object.
 */
public class RegisterActivity extends BaseMvpActivity<LoginPresenter> implements LoginContract.Login, CompoundButton.OnCheckedChangeListener, CommonDialog.OnClickBottomListener {
    @FindById(R.id.phone_number)
    private EditText phone_nunmber;
    @FindById(R.id.xieyi_cb)
    private CheckBox xieyi_cb;
    @FindById(R.id.loging_return)
    private LinearLayout loging_return;
    @FindById(R.id.toast_error)
    private TextView toast_error;
    /**
     * Created in initData. The posts from showError, toActivity and toMainActivity all go through
     * it, so removeCallbacksAndMessages(null) drops all of them at once.
     */
    private Handler mHandler;
    private TranslateAnimation mShowAction = null;
    private TranslateAnimation mHiddenAction = null;
    private CommonDialog cd = null;
    private CountDownTimer countDownTimer = null;
    /**
     * Holds the number taken in next() for the later register-code and verification requests;
     * login() reads into its own local and leaves this field unchanged.
     */
    String number_str = "";
    @FindById(R.id.next_btn)
    private Button next_btn;
    @FindById(R.id.xieyi_layout)
    private LinearLayout xieyi_layout;
    /**
     * Loaded in initData; when it is null, the privacy dialog falls back to a built-in title.
     */
    ConfigInfoResult.ConfigInfo localConfig = null;
    VerificationCodeDialog verificationCodeDialog = null;
    @FindById(R.id.weixin_login)
    private ImageButton weixin_login;
    @FindById(R.id.qq_login)
    private ImageButton qq_login;
    private Tencent mTencent;
    private static final String TAG = "RegisterActivity";
    private IUiListener tencentLoginListener = null;
    // request stage: 1 auth phone, 2 register code, 3 QQ user info, 4 QQ auth
    private int type = 1;
    /**
     * Set by getQqUserInfo and reused for the QQ auth request at stage 3 and for the
     * QuickLoginActivity extra at stage 4.
     */
    private String openid = null;
    private RequestOkDialog.Builder loadBuilder = null;
    private LoadingDialog dialog_my = null;

    /**
     * The view is cast to TextView, so callers must pass a text view. Clearing the handler first
     * means a second error restarts the 7-second window: errors at 0s and 5s keep the banner up
     * until 12s. It also drops any pending navigation queued by toActivity or toMainActivity.
     */
    private void showError(View layout_error, String toast) {
        Log.d(TAG, "showError");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ((TextView) layout_error).setText(toast);
        // A zero delay still queues the show behind the current callback, and ahead of the hide
        // posted next.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_error.startAnimation(mShowAction);
                layout_error.setVisibility(View.VISIBLE);
                loging_return.setVisibility(View.INVISIBLE);
            }
        }, 0);
        // The hide runs 7000 ms later and restores the back button; each animation lasts 350 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_error.startAnimation(mHiddenAction);
                layout_error.setVisibility(View.INVISIBLE);
                loging_return.setVisibility(View.VISIBLE);
            }
        }, 7000);
    }

    @OnClick(R.id.weixin_login)
    private void wxLogin(View view) {
        Log.d(TAG, "wxLogin");
        // Like the other request-starting clicks, this checks connectivity first and shows the
        // banner instead of going on.
        if (!SystemUtil.isNetworkConnected(RegisterActivity.this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }
        regToWx();
    }

    @OnClick(R.id.qq_login)
    private void qqLogin(View view) {
        Log.d(TAG, "qqLogin");
        if (!SystemUtil.isNetworkConnected(RegisterActivity.this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }
        qq_Login();
    }

    @OnClick(R.id.login_btn)
    private void login(View view) {
        Log.d(TAG, "login");
        if (!SystemUtil.isNetworkConnected(RegisterActivity.this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }
        String number_str = phone_nunmber.getText().toString().trim();
        if (StringUtils.isEmpty(number_str)) {
            showError(toast_error, "请输入手机号码");
            return;
        }
        // Only the length is checked, so any trimmed input of exactly 11 characters passes, while
        // 10 or 12 characters show the format error.
        if (number_str.length() != 11) {
            showError(toast_error, "手机号码格式有误");
            return;
        }
        // Clears any queued banner show or hide before leaving this screen.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Password login is the login screen this one was opened from, so no request is sent here.
        finish();
    }

    @OnClick(R.id.loging_return)
    private void back(View view) {
        Log.d(TAG, "back");
        finish();
    }

    @OnClick(R.id.next_btn)
    private void next(View view) {
        Log.d(TAG, "next");
        if (!SystemUtil.isNetworkConnected(RegisterActivity.this)) {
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
        // An unticked box sends nothing. showPrivateDialog ticks it and opens the consent dialog,
        // so the user has to tap next again after agreeing.
        if (!xieyi_cb.isChecked()) {
            showPrivateDialog();
            return;
        }
        // Drops pending error show/hide and navigation posts before the request goes out. The
        // banner's hide goes with them, so the banner is hidden here and the back button restored.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            toast_error.setVisibility(View.INVISIBLE);
            loging_return.setVisibility(View.VISIBLE);
        }
        if (xieyi_cb.isChecked()) {
            // The literal "pwd" and an empty string are passed as they stand. The loading dialog
            // opened here with 102 is closed with 101 in onSuccess or onFailed.
            getPresenter().authPhone(number_str, "pwd", "");
            type = 1;
            showOrHideLoadingDlg(RegisterActivity.this, "网络请求中..", 102);
        }
    }

    @OnClick(R.id.xieyi_layout)
    private void xieYiCheck(View view) {
        showPrivateDialog();
    }

    /**
     * Toggles the checkbox and opens the dialog only when that toggle ticks it; unticking needs no
     * consent. The countdown is cancelled before start so that one still running from an earlier
     * opening begins again from ten seconds.
     */
    private void showPrivateDialog() {
        boolean checked = xieyi_cb.isChecked();
        xieyi_cb.setChecked(!checked);
        if (!checked) {
            // getPrivacy_notice() is read only when config was loaded; otherwise a fixed title is
            // used.
            String title = localConfig != null ? localConfig.getPrivacy_notice().getTitle() : "用户隐私声明";
            Log.d(TAG, "SHJ cd=" + cd);
            cd.show();
            cd.setOkNotCanClick();
            cd.setTitle(title);
            cd.setPositive("同意(10s)");
            cd.setNegtive("不同意");
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer.start();
        }
    }

    @Override
    protected void initData() {
        Log.d(TAG, "SHJ ===initData");
        // showError, showPrivateDialog, onDestroy and the dialog listeners use the objects built
        // here, so initData must run before any of them.
        mHandler = new Handler();
        // Slides in from one view height above its place (Y goes from -1.0 to 0.0 relative to
        // itself); the hide animation below does the reverse.
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(350L);

        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(350L);
        cd = new CommonDialog(this);
        cd.setOnClickBottomListener(this);
        // Ticks once a second for ten seconds. onTick shows the whole seconds left by integer
        // division, so 9400 ms left shows 9s; onFinish makes the agree button clickable.
        countDownTimer = new CountDownTimer(1000 * 10, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (cd != null) {
                    cd.setPositive("同意(" + millisUntilFinished / 1000 + "s)");
                    cd.refreshView();
                }
            }

            @Override
            public void onFinish() {
                cd.setOkCanClick();
                cd.setPositive("同意");
                cd.refreshView();
            }
        };
        localConfig = ConfigUtil.getConfigInfo();
        // Prefills the phone field when the opening intent carries a phone extra.
        String phone = getIntent().getStringExtra("phone");
        if (!StringUtils.isEmpty(phone)) {
            phone_nunmber.setText(phone);
        }
        // showOkDialog reuses this builder and only swaps its message.
        loadBuilder = new RequestOkDialog.Builder(RegisterActivity.this).setMessage("登录成功")
                .setCancelable(true).setCancelOutside(true);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        if (dialog_my != null && dialog_my.isShowing()) {
            dialog_my.dismiss();
        }
        // The privacy dialog and its countdown would otherwise outlive this screen.
        cd.dismiss();
        countDownTimer.cancel();
        MyActivityManager.getInstance().popOneActivity(this);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        xieyi_cb.setOnCheckedChangeListener(this);
        // The WeChat button is hidden when SystemUtil reports WeChat unavailable; regToWx checks
        // installation again before sending.
        if (!SystemUtil.isWeixinAvilible(this)) {
            weixin_login.setVisibility(View.GONE);
        } else {
            weixin_login.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_register);
    }


    @Override
    public void onSuccess(final String json) {
        Log.d(TAG, "onSuccess=" + json);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(RegisterActivity.this, "网络请求中..", 101);
                // Stage 1: phone auth succeeded, so the register-code request follows and the
                // stage moves to 2. The response body is not read.
                if (type == 1) {
                    getPresenter().registerCode(number_str, "pwd");
                    type = 2;
                } else if (type == 2) {
                    // Expects a "data" field holding JSON text that in turn has "code" and "num".
                    // A missing key or a num that is not a number falls into the catch, which only
                    // prints the stack trace.
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String data_str = jsonObject.getString("data");
                        String msg = jsonObject.getString("msg");
                        JSONObject dataObj = new JSONObject(data_str);
                        String code = dataObj.getString("code");
                        String num = dataObj.getString("num");
                        // A code other than "200" goes by num: 4 or more opens the verification
                        // dialog, and 3 or less opens RegisterInActivity after 400 ms. A code of
                        // "200" puts msg in the banner.
                        if (!"200".equals(code)) {
                            int num_int = Integer.parseInt(num);
                            if (num_int > 3) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDrag();
                                    }
                                });
                                return;
                            } else {
                                toActivity();
                            }
                        } else {
                            showError(toast_error, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 3) {
                    // Stage 3: the QQ user-info response is forwarded as the auth payload. It is
                    // also kept on the application object together with the openid and the "qq"
                    // result type.
                    getPresenter().authQQ(openid, json);
                    ZlpApplication.getInstance().setOpenid(openid);
                    ZlpApplication.getInstance().setUser_info(json);
                    ZlpApplication.getInstance().setRes_type("qq");
                    type = 4;
                    Log.d(TAG, "type="+type);
                } else if (type == 4) {
                    // Stage 4: any response other than the exact string "200" opens MainActivity
                    // after 400 ms and shows a success dialog. "200" opens QuickLoginActivity with
                    // type 1 and the openid, and the stage stays at 4.
                    if (!"200".equals(json)){
                        toMainActivity();
                        showOkDialog("登录成功");
                    }else {
                        startActivity(new Intent(RegisterActivity.this,QuickLoginActivity.class).putExtra("type",1).putExtra("openid",openid));
                    }
                }
            }
        });
    }

    /**
     * The dialog receives the presenter and the phone number. Only its negative button is wired;
     * it closes the dialog and moves on to RegisterInActivity, as the path for num 3 or less does.
     */
    public void showDrag() {
        Log.d(TAG, "showDrag");
        verificationCodeDialog = new VerificationCodeDialog(this, getPresenter(), number_str);
        verificationCodeDialog.show();
        verificationCodeDialog.setOnClickBottomListener(new VerificationCodeDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegtiveClick() {
                if (verificationCodeDialog != null && verificationCodeDialog.isShowing()) {
                    verificationCodeDialog.dismiss();
                }
                toActivity();
            }
        });
    }

    @Override
    public void onFailed(final String json) {
        Log.d(TAG, "onFailed=" + json);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(RegisterActivity.this, "网络请求中..", 101);
                showError(toast_error, json);
            }
        });
    }

    /**
     * Because this is posted through mHandler, a showError call made within the 400 ms delay
     * cancels the navigation.
     */
    private void toActivity() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(RegisterActivity.this, RegisterInActivity.class).putExtra("phone", number_str));
            }
        }, 400);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false after finish() keeps the back key away from the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.d(TAG, "onCheckedChanged=" + isChecked);
        if (isChecked) {
            next_btn.setBackgroundResource(R.drawable.login_select);
            next_btn.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            next_btn.setBackgroundResource(R.drawable.register_select);
            next_btn.setTextColor(Color.parseColor("#909090"));
        }
    }

    @Override
    public void onPositiveClick() {
        Log.d(TAG, "onPositiveClick");
        cd.dismiss();
        countDownTimer.cancel();
    }

    @Override
    public void onNegtiveClick() {
        Log.d(TAG, "onNegtiveClick");
        cd.dismiss();
        xieyi_cb.setChecked(false);
        countDownTimer.cancel();
    }

    /**
     * A new Tencent instance is made on every tap. With a valid session, login is skipped and the
     * session's token and openid go straight to the user info request.
     */
    public void qq_Login() {
        Log.d(TAG, "qq_Login");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        tencentLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Casts the response to JSONObject. A missing openid or access_token key only
                // prints a stack trace, and no request is sent.
                JSONObject obj = (JSONObject) response;
                Log.i(TAG, "#onComplete " + obj);
                getUserInfo(obj);
            }

            private void getUserInfo(JSONObject obj) {
                try {
                    String openID = obj.get("openid").toString();
                    String accessToken = obj.get("access_token").toString();
                    getQqUserInfo(accessToken, openID);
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
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", tencentLoginListener);
        } else {
            getQqUserInfo(mTencent.getAccessToken(), mTencent.getOpenId());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
    }

    /**
     * Both QQ paths end here. Setting stage 3 makes the next onSuccess treat its response as QQ
     * user info.
     */
    public void getQqUserInfo(String accessToken, String id) {
        openid = id;
        getPresenter().getQQUserInfo(accessToken, openid);
        type = 3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult=" + requestCode);
        Tencent.onActivityResultData(requestCode, resultCode, data, tencentLoginListener);
        if (requestCode == 10100 && resultCode == 10100) {
            Tencent.handleResultData(data, tencentLoginListener);
        }
    }

    private void toMainActivity() {
        // Opens MainActivity 400 ms later and then closes this screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                finish();
            }
        }, 400);
    }

    private void regToWx() {
        // If WeChat is not installed, it returns silently without opening the loading dialog.
        // Otherwise it sends an auth request whose state is the current time in milliseconds, and
        // records "wx" and bind type 1 on the application object.
        Log.d(TAG, "regToWx");
        if (!ZlpApplication.getInstance().getApi().isWXAppInstalled()) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = System.currentTimeMillis() + "";
        ZlpApplication.getInstance().getApi().sendReq(req);
        ZlpApplication.getInstance().setRes_type("wx");
        ZlpApplication.getInstance().setWx_bind_type(1);
        showOrHideLoadingDlg(RegisterActivity.this, "网络请求中..", 102);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mineBindResult(MineBindResultBean bean) {
        Log.d(TAG, "mineBindResult");
        if (bean.getType() == 2) {
            showError(toast_error, bean.getMsg());
        }
    }

    /**
     * Rebuilds the builder only if it is null. The dialog is kept in dialog_my so onDestroy can
     * dismiss it, and it is not shown while the activity is finishing.
     */
    private void showOkDialog(String title) {
        if (loadBuilder != null) {
            loadBuilder.setMessage(title);
        } else {
            loadBuilder = new RequestOkDialog.Builder(RegisterActivity.this).setMessage(title)
                    .setCancelable(true).setCancelOutside(true);
        }
        dialog_my = loadBuilder.create();
        if (!isFinishing()) {
            dialog_my.show();
        }
    }
}

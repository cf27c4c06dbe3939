/*
 * Collects an SMS code and a password typed twice for a phone number passed in the launching
 * Intent, then asks LoginPresenter either to register or to send a new code. The Intent's "type"
 * extra picks the login kind sent with registration: -1 sends "pwd" with empty extras, while 1 and
 * 2 send "qq" or "wx" with the application's openid and user info. Presenter replies come back
 * through onSuccess and onFailed, which read the shared type field, set just before each request,
 * to tell a registration reply from a code reply. A 60-second countdown locks the resend button,
 * errors slide in on a banner for seven seconds, and a successful registration opens MainActivity.
 */
package com.seltevik.smartims.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.android.tu.loadingdialog.LoadingDialog;
import com.seltevik.baselibrary.ioc.FindById;
import com.seltevik.baselibrary.ioc.OnClick;
import com.seltevik.smartims.R;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.SystemUtil;
import com.seltevik.smartims.view.RequestOkDialog;
import com.seltevik.smartims.view.VerificationCodeDialog;

import org.json.JSONObject;

public class RegisterInActivity extends BaseMvpActivity<LoginPresenter> implements LoginContract.Login {

    private static final String TAG = "RegisterInActivity";
    @FindById(R.id.loging_return)
    private LinearLayout loging_return;
    @FindById(R.id.register_btn)
    private Button register_btn;
    @FindById(R.id.sms_number)
    private EditText sms_number;
    @FindById(R.id.password_login)
    private EditText password_login;
    @FindById(R.id.password_confirm)
    private EditText password_confirm;
    @FindById(R.id.count_btn)
    private Button count_btn;
    @FindById(R.id.toast_error)
    private TextView toast_error;
    @FindById(R.id.phone)
    private TextView phone;
    /**
     * Replaced in initData by the "phone" Intent extra, which is null when that extra is absent;
     * it is passed unchanged to every presenter request and to the verification dialog.
     */
    private String phone_number = "";

    /**
     * Created in initData; it carries the banner show and hide steps and the delayed switch to
     * MainActivity, so clearing its queue drops all of them together.
     */
    private Handler mHandler;

    /**
     * Clears every pending callback on mHandler first, so a new error restarts the seven-second
     * window instead of being hidden early by an older timer; this also drops a pending switch to
     * MainActivity. The view is cast to TextView, so callers must pass one.
     */
    private void showError(final View view, final String message) {
        Log.d(TAG, "showError");
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        ((TextView) view).setText(message);
        // A zero delay still goes through the message queue, so the show step runs after the
        // current callback returns rather than inside it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(mShowAction);
                view.setVisibility(View.VISIBLE);
                loging_return.setVisibility(View.INVISIBLE);
            }
        }, 0);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(mHiddenAction);
                view.setVisibility(View.INVISIBLE);
                loging_return.setVisibility(View.VISIBLE);
            }
        }, 7000);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window so the focused field stays visible above the keyboard,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Built in initData: the show animation slides the view down from one own-height above its
     * place, the hide animation slides it back up, each over 350 ms.
     */
    private TranslateAnimation mShowAction = null;
    private TranslateAnimation mHiddenAction = null;

    /**
     * Ticks once a second for 60 seconds while count_btn is locked; every restart calls cancel
     * then start, so it always begins again from the full 60 seconds.
     */
    private CountDownTimer countDownTimer = null;


    /**
     * Checks run in order and the first failure shows its message and stops: network, code
     * non-empty and exactly 6 characters after trimming, password at least 6, confirmation at
     * least 6, then exact equality. For example, the code "12345" fails the length check before
     * the password is read.
     */
    @OnClick(R.id.register_btn)
    private void register(View view) {
        Log.d(TAG, "register");
        if (!SystemUtil.isNetworkConnected(this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }
        String sms = sms_number.getText().toString().trim();
        if (StringUtils.isEmpty(sms)) {
            showError(toast_error, "请输入短信验证码");
            return;
        }
        if (sms.length() != 6) {
            showError(toast_error, "短信验证码错误");
            return;
        }

        String pwd = password_login.getText().toString().trim();
        if (StringUtils.isEmpty(pwd)) {
            showError(toast_error, "请输入密码");
            return;
        }

        if (pwd.length() < 6) {
            showError(toast_error, "密码错误");
            return;
        }

        String confirm = password_confirm.getText().toString().trim();
        if (StringUtils.isEmpty(confirm)) {
            showError(toast_error, "请输入确认密码");
            return;
        }

        if (confirm.length() < 6) {
            showError(toast_error, "密码错误");
            return;
        }

        if (!pwd.equals(confirm)) {
            showError(toast_error, "两次输入密码不一致");
            return;
        }


        // Drops any banner show or hide step still waiting before the request starts.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

        // A register_type other than -1, 1 or 2 sends no request, though the loading dialog below
        // still opens.
        if (register_type == -1) {
            getPresenter().register(phone_number, "pwd", pwd, sms, "", "");
        } else if (register_type == 1) {
            getPresenter().register(phone_number, "qq", pwd, sms, ZlpApplication.getInstance().getOpenid(),
                    ZlpApplication.getInstance().getUser_info());
        } else if (register_type == 2) {
            getPresenter().register(phone_number, "wx", pwd, sms, ZlpApplication.getInstance().getOpenid(),
                    ZlpApplication.getInstance().getUser_info());
        }
        // Marks the pending reply as a registration for onSuccess; sendCode sets 2 instead.
        type = 1;
        // The reply handlers call the same helper with 101 in place of 102.
        showOrHideLoadingDlg(this, "网络请求中..", 102);
    }

    @OnClick(R.id.loging_return)
    private void back(View view) {
        Log.d(TAG, "back");
        finish();
    }

    /**
     * Always requests a code with the "pwd" kind, whatever register_type is, and empties the code
     * field. The countdown is not restarted here; onSuccess restarts it only when the reply's code
     * is not "200" and num is 3 or less.
     */
    @OnClick(R.id.count_btn)
    private void sendCode(View view) {
        Log.d(TAG, "sendCode");
        if (!SystemUtil.isNetworkConnected(this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }
        getPresenter().registerCode(phone_number, "pwd");
        type = 2;
        showOrHideLoadingDlg(this, "网络加载中...", 102);
        if (sms_number != null)
            sms_number.setText("");
    }

    /**
     * The handler and animations are created before anything can call showError. The countdown
     * starts as soon as the screen opens.
     */
    @Override
    protected void initData() {
        Log.d(TAG, "initData");
        mHandler = new Handler();
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        mShowAction.setDuration(350);
        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f
        );
        mHiddenAction.setDuration(350);
        Intent intent = getIntent();
        phone_number = intent.getStringExtra("phone");
        phone.setText(phone_number);
        // 1 * (60 * 1000) is 60000 ms. The button text divides the remaining milliseconds by 1000
        // with integer division, so 59999 ms shows as 59.
        countDownTimer = new CountDownTimer(1 * (60 * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (count_btn != null) {
                    count_btn.setText("稍等" + (millisUntilFinished / 1000) + "秒");
                    count_btn.setClickable(false);
                }
            }

            @Override
            public void onFinish() {
                count_btn.setClickable(true);
                count_btn.setText("重新获取");
                count_btn.setBackgroundResource(R.drawable.send_code_select);
            }
        };
        // Cancelling before start makes a restart begin from the full 60 seconds; onSuccess and
        // showDrag repeat this same cancel, start and background sequence.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
            count_btn.setBackgroundResource(R.drawable.notsend_code_select);
        }
        // Prepared here so showOkDialog only has to replace the message.
        loadBuilder = new RequestOkDialog.Builder(this).setMessage("注册成功").setCancelable(true).setCancelOutside(true);
        // Read last; when the extra is missing the default -1 selects the plain password
        // registration.
        register_type = intent.getIntExtra("type", -1);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (dialog_my != null && dialog_my.isShowing()) {
            dialog_my.dismiss();
        }
        // The resend countdown would otherwise run on and keep touching this screen's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Hands this activity to MyActivityManager.popOneActivity as it is destroyed.
        MyActivityManager.getInstance().popOneActivity(this);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        // All three watchers run the same code after every edit: white text on login_select when
        // check() passes, grey text on register_select otherwise. The button stays clickable
        // either way, and register() repeats the checks itself.
        sms_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged sms_number");
                if (check()) {
                    register_btn.setBackgroundResource(R.drawable.login_select);
                    register_btn.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    register_btn.setBackgroundResource(R.drawable.register_select);
                    register_btn.setTextColor(Color.parseColor("#909090"));
                }
            }
        });
        password_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged password_login");
                if (check()) {
                    register_btn.setBackgroundResource(R.drawable.login_select);
                    register_btn.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    register_btn.setBackgroundResource(R.drawable.register_select);
                    register_btn.setTextColor(Color.parseColor("#909090"));
                }
            }
        });

        password_confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged password_confirm");
                if (check()) {
                    register_btn.setBackgroundResource(R.drawable.login_select);
                    register_btn.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    register_btn.setBackgroundResource(R.drawable.register_select);
                    register_btn.setTextColor(Color.parseColor("#909090"));
                }
            }
        });
    }

    /**
     * Uses the same empty and length rules as register but does not compare the two passwords. For
     * example, code "123456" with passwords "abcdef" and "abcdeg" returns true.
     */
    private boolean check() {
        String sms = sms_number.getText().toString().trim();
        String pwd = password_login.getText().toString().trim();
        String confirm = password_confirm.getText().toString().trim();
        return (!StringUtils.isEmpty(sms) && !StringUtils.isEmpty(pwd) && !StringUtils.isEmpty(confirm) && sms.length() == 6 && pwd.length() >= 6 && confirm.length() >= 6);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_register_in);

    }

    /**
     * 1 means the outstanding request is a registration, 2 means it is a code request; onSuccess
     * branches on this value.
     */
    private int type = 1;

    private int register_type = -1;

    /**
     * Work is posted to the UI thread because it touches views. For type 2, content must be JSON
     * with string fields "msg" and "data", where "data" is itself a JSON string holding "code" and
     * "num". A missing key or a non-numeric num throws, and the exception is only printed.
     */
    @Override
    public void onSuccess(final String content) {
        Log.d(TAG, "onSuccess=" + content);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(RegisterInActivity.this, "验证码已发送", 101);
                if (type == 1) {
                    toMainActivity();
                    showOkDialog("注册成功");
                }else if (type==2)
                {
                    try {
                        JSONObject jsonObject=new JSONObject(content);
                        String data=jsonObject.getString("data");
                        String msg=jsonObject.getString("msg");
                        JSONObject data_obj=new JSONObject(data);
                        String code=data_obj.getString("code");
                        String num=data_obj.getString("num");
                        // A code of "200" shows msg in the banner. Otherwise num decides: above 3
                        // (for example 4) opens the verification dialog, and 3 or less restarts
                        // the countdown.
                        if ("200".equals(code))
                        {
                            showError(toast_error,msg);
                        }else
                        {
                            int pass_num=Integer.parseInt(num);
                            if (pass_num>3)
                            {
                                // This already runs on the UI thread, so the post only defers
                                // showDrag until the current runnable ends.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDrag();
                                    }
                                });
                            }else
                            {
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer.start();
                                    count_btn.setBackgroundResource(R.drawable.notsend_code_select);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    VerificationCodeDialog verificationCodeDialog = null;

    /**
     * The dialog gets the presenter and the phone number. A positive click does nothing here; a
     * negative click dismisses the dialog and restarts the resend countdown.
     */
    public void showDrag() {
        Log.d(TAG, "showDrag");
        verificationCodeDialog = new VerificationCodeDialog(this, getPresenter(), phone_number);
        verificationCodeDialog.show();
        verificationCodeDialog.setOnClickBottomListener(new VerificationCodeDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegtiveClick() {
                if (verificationCodeDialog != null)
                    verificationCodeDialog.dismiss();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.start();
                    count_btn.setBackgroundResource(R.drawable.notsend_code_select);
                }
            }
        });
    }

    /**
     * The failure text is used both as the loading-dialog message and as the banner message.
     */
    @Override
    public void onFailed(final String content) {
        Log.d(TAG, "onFailed=" + content);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(RegisterInActivity.this, content, 101);
                showError(toast_error, content);
            }
        });
    }


    /**
     * The switch runs 400 ms later through mHandler, so a showError call within that window, which
     * clears the handler's queue, cancels it.
     */
    private void toMainActivity() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(RegisterInActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 400);
    }

    /**
     * Every finish, including the back key and the return button, leaves with slide_bottom_out and
     * no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    /**
     * The back key finishes directly and returns false, reporting the event as not handled; other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }



    /**
     * Created in initData and reused for each success dialog; showOkDialog rebuilds it only if it
     * is still null.
     */
    private RequestOkDialog.Builder loadBuilder = null;

    /**
     * Builds a fresh dialog from the shared builder on every call, and shows it only while the
     * activity is not finishing.
     */
    private void showOkDialog(String message) {
        if (loadBuilder != null)
            loadBuilder.setMessage(message);
        else
            loadBuilder = new RequestOkDialog.Builder(this).setMessage(message).setCancelable(true).setCancelOutside(true);
        dialog_my = loadBuilder.create();
        if (!isFinishing())
            dialog_my.show();
    }

    /**
     * Holds what loadBuilder.create() returns, so onDestroy can dismiss it if it is still showing.
     */
    private LoadingDialog dialog_my = null;

}

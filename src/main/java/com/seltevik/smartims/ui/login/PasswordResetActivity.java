/*
 * Runs the password-reset screen for the phone number passed in the launching intent under the
 * "phone" extra. The user asks for an SMS code, types it with a new password twice, and the
 * presenter sends the reset request. Field watchers recolor the reset button through check(),
 * while reset() reruns the same rules and reports the first failure through the sliding banner in
 * showError. Both requests share the type field, which tells onSuccess whether a reply belongs to
 * a reset (close the screen, show the reply in a dialog) or to a code request (parse counters,
 * then restart the countdown or open the verification dialog). The handler, animations and timer
 * used by the click and reply handlers are built in initData.
 */
package com.seltevik.smartims.ui.login;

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
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.util.SystemUtil;
import com.seltevik.smartims.view.RequestOkDialog;
import com.seltevik.smartims.view.VerificationCodeDialog;

import org.json.JSONObject;

public class PasswordResetActivity extends BaseMvpActivity<LoginPresenter> implements LoginContract.Login {

    private static final String TAG = "PasswordResetActivity";

    /**
     * Filled from the intent in initData and sent with both the code request and the reset
     * request; getStringExtra gives null if the extra is absent.
     */
    private String phone_number = "";

    @FindById(R.id.phone)
    private TextView phone;

    @FindById(R.id.sms_number)
    private EditText sms_number;

    @FindById(R.id.loging_return)
    private LinearLayout loging_return;

    @FindById(R.id.toast_error)
    private TextView toast_error;

    @FindById(R.id.count_btn)
    private Button count_btn;

    @FindById(R.id.password_login)
    private EditText password_login;

    @FindById(R.id.password_confirm)
    private EditText password_confirm;

    @FindById(R.id.reset_btn)
    private Button reset_btn;

    /**
     * Main-thread queue for the banner show and hide posts and for the delayed finish in
     * toActivity, so clearing it cancels all of them at once.
     */
    private Handler mHandler;

    /**
     * Slides the banner from one full height of itself above (-1.0) down into place over 350 ms;
     * the hide animation below runs the reverse path.
     */
    private TranslateAnimation mShowAction = null;
    private TranslateAnimation mHiddenAction = null;

    /**
     * Sixty-second resend lock ticking once a second, started in initData, after some code replies
     * and from the verification dialog's negative button.
     */
    private CountDownTimer countDownTimer = null;

    //1重置2短信
    private int type = 1;

    /**
     * Reused for each reply dialog; showOkDialog only swaps its message.
     */
    private RequestOkDialog.Builder loadBuilder = null;

    /**
     * Last dialog built by showOkDialog, kept so onDestroy can dismiss it if it is still showing.
     */
    private LoadingDialog dialog_my = null;

    /**
     * Writes errorMsg into the view, which is cast to TextView, slides it in at once with
     * loging_return hidden, and hides it again 7 seconds later. Clearing the queue first drops an
     * earlier banner's pending hide, so a second error gets its own full 7 seconds instead of
     * being cut short; it also drops a pending delayed finish.
     */
    private void showError(View view, String errorMsg) {
        Log.d(TAG, "showError");
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

        ((TextView) view).setText(errorMsg);

        // A zero delay still queues the show behind the current message rather than running it
        // inline.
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
        }, 7 * 1000);
    }

    /**
     * Checks in order: network, SMS code present and exactly 6 characters after trimming, password
     * and confirmation present and at least 6 each, then equality, stopping at the first failure
     * with its own message. For example, a 5-character code fails before the passwords are read.
     */
    @OnClick({R.id.reset_btn})
    private void reset(View view) {
        Log.d(TAG, "reset");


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

        String password = password_login.getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            showError(toast_error, "请输入密码");
            return;
        }
        if (password.length() < 6) {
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

        if (!password.equals(confirm)) {
            showError(toast_error, "两次输入密码不一致");
            return;
        }

        // Drops any queued banner show or hide before the request goes out.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        getPresenter().passwordReset(phone_number, password, sms);

        // Marks the next onSuccess reply as a reset reply; the code 102 passed to the base class's
        // loading-dialog helper here is matched by 101 in the reply handlers.
        type = 1;
        showOrHideLoadingDlg(this, "网络请求中..", 102);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (dialog_my != null && dialog_my.isShowing()) {
            dialog_my.dismiss();
        }
        // The resend countdown and the banner posts would otherwise run on against this screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        MyActivityManager.getInstance().popOneActivity(this);
    }

    @OnClick({R.id.back})
    private void back(View view) {
        Log.d(TAG, "back");
        finish();
    }

    /**
     * Requests a new code for phone_number and sets type to 2 so the reply takes the code branch
     * in onSuccess. The countdown is not restarted here; onSuccess decides that from the reply.
     * Clearing the code field also fires its watcher, which greys the reset button.
     */
    @OnClick({R.id.count_btn})
    private void sendCode(View view) {
        Log.d(TAG, "sendCode");

        if (!SystemUtil.isNetworkConnected(this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }

        getPresenter().resetCode(phone_number);

        showOrHideLoadingDlg(this, "网络加载中...", 102);

        type = 2;
        if (sms_number != null) {
            sms_number.setText("");
        }
    }

    /**
     * Starts the 60-second lock immediately, so the resend button is disabled and grey when the
     * screen opens.
     */
    @Override
    protected void initData() {
        Log.d(TAG, "initData");
        mHandler = new Handler();

        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(350);

        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(350);

        phone_number = getIntent().getStringExtra("phone");
        phone.setText(phone_number);

        countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Shows the whole seconds left, e.g. 42500 ms gives 42, and keeps the button
                // unclickable for every tick.
                if (count_btn != null) {
                    count_btn.setText("稍等" + millisUntilFinished / 1000 + "秒");
                    count_btn.setClickable(false);
                }
            }

            @Override
            public void onFinish() {
                // 按钮恢复可以点击
                count_btn.setClickable(true);
                count_btn.setText("重新获取");
                count_btn.setBackgroundResource(R.drawable.send_code_select);
            }
        };

        // Cancelling before start lets the same timer restart cleanly even while running; the grey
        // background set here is replaced by the active one in onFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();

            count_btn.setBackgroundResource(R.drawable.notsend_code_select);
        }

        // Default builder for the reply dialog; showOkDialog overwrites its message with the reply
        // text.
        loadBuilder = new RequestOkDialog.Builder(this)
                .setMessage("密码重置成功")
                .setCancelable(true)
                .setCancelOutside(true);
    }

    /**
     * All three fields get the same watcher: after any edit, check() decides whether the reset
     * button looks active (white text) or inactive (grey text). The button stays clickable either
     * way, and reset() repeats the checks.
     */
    @Override
    protected void initView() {
        Log.d(TAG, "initView");
        sms_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged sms_number");
                if (check())
                    {
                        reset_btn.setBackgroundResource(R.drawable.login_select);
                        reset_btn.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                else
                    {
                        reset_btn.setBackgroundResource(R.drawable.register_select);
                        reset_btn.setTextColor(Color.parseColor("#909090"));
                    }
            }
        });

        password_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged password_login");
                if (check())
                    {
                        reset_btn.setBackgroundResource(R.drawable.login_select);
                        reset_btn.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                else
                    {
                        reset_btn.setBackgroundResource(R.drawable.register_select);
                        reset_btn.setTextColor(Color.parseColor("#909090"));
                    }
            }
        });

        password_confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged password_confirm");
                if (check())
                    {
                        reset_btn.setBackgroundResource(R.drawable.login_select);
                        reset_btn.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                else
                    {
                        reset_btn.setBackgroundResource(R.drawable.register_select);
                        reset_btn.setTextColor(Color.parseColor("#909090"));
                    }
            }
        });
    }

    /**
     * Same emptiness and length rules as reset() but without the network and equality checks, so
     * code 123456 with passwords abcdef and abcdeg still returns true and lights the button.
     */
    private boolean check() {
        String sms = sms_number.getText().toString().trim();
        String password = password_login.getText().toString().trim();
        String confirm = password_confirm.getText().toString().trim();
        if (StringUtils.isEmpty(sms))
            return false;
        if (StringUtils.isEmpty(password))
            return false;
        if (StringUtils.isEmpty(confirm))
            return false;
        if (sms.length() != 6)
            return false;
        if (password.length() < 6 || confirm.length() < 6)
            return false;
        return true;
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window to keep the focused field visible above the keyboard
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_password_reset);
    }

    /**
     * Posts all its work with runOnUiThread, since the reply may arrive off the main thread. For
     * type 1 the screen closes one second later while the raw reply shows in the dialog. For type
     * 2 the reply is parsed as JSON whose data field is itself a JSON string holding code and num.
     */
    @Override
    public void onSuccess(final String datas) {
        {
            Log.d(TAG, "onSuccess=" + datas);

            runOnUiThread(new Runnable() {
                public void run() {
                    showOrHideLoadingDlg(PasswordResetActivity.this, "网络加载成功...", 101);

                    if (type == 1) {
                        toActivity();
                        showOkDialog(datas);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(datas);
                            Log.d(TAG, "success =" + jsonObject.toString());

                            /**
                             * 编码
                             */
                            jsonObject.getInt("errcode");
                            /**
                             * 返回数据
                             */
                            String data = jsonObject.getString("data");
                            /**
                             * 消息
                             */
                            String msg = jsonObject.getString("msg");

                            JSONObject dataObj = new JSONObject(data);
                            String errorCode = dataObj.getString("code");
                            String num = dataObj.getString("num");

                            // A code other than "200" with num above 3, e.g. "4", opens the
                            // verification dialog; with num "3" or less the resend lock restarts.
                            // Code "200" only shows msg in the banner. Any parse error, including
                            // a non-numeric num, is caught and printed, changing nothing beyond
                            // the loading-dialog call above.
                            if (!"200".equals(errorCode)) {
                                if (Integer.parseInt(num) > 3) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showDrag();
                                        }
                                    });
                                } else {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer.start();

                                        count_btn.setBackgroundResource(R.drawable.notsend_code_select);
                                    }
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
    }

    /**
     * Sends the failure text both to the loading-dialog helper and to the banner; type keeps its
     * value, so the next reply is still routed by the last request made.
     */
    @Override
    public void onFailed(final String datas) {
        Log.d(TAG, "onFailed=" + datas);


        runOnUiThread(new Runnable() {
            public void run() {
                showOrHideLoadingDlg(PasswordResetActivity.this, datas, 101);
                showError(toast_error, datas);
            }
        });
    }

    /**
     * The one-second delay leaves the reply dialog on screen briefly before the activity closes; a
     * later showError would clear this post.
     */
    private void toActivity() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Every close path here goes through this method, so each uses the slide-to-bottom exit with
     * no enter animation for the screen beneath.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by finish() directly and reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showOkDialog(String info) {
        if (loadBuilder != null) {
            loadBuilder.setMessage(info);
        } else {
            loadBuilder = new RequestOkDialog.Builder(this)
                    .setMessage(info)
                    .setCancelable(true)
                    .setCancelOutside(true);
        }
        dialog_my = loadBuilder.create();
        // Skips show() if the activity is already finishing, so no window is attached to a closing
        // screen.
        if (!isFinishing()) {
            dialog_my.show();
        }
    }

    /**
     * Held so the negative-button handler can dismiss the dialog it belongs to.
     */
    VerificationCodeDialog verificationCodeDialog = null;

    /**
     * Builds the verification dialog with the presenter and phone number. Only the negative button
     * acts: it closes the dialog and restarts the 60-second lock with the grey button.
     */
    public void showDrag() {
        Log.d(TAG, "showDrag");
        verificationCodeDialog = new VerificationCodeDialog(this, getPresenter(), phone_number);
        verificationCodeDialog.show();
        verificationCodeDialog.setOnClickBottomListener(new VerificationCodeDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                Log.d(TAG, "onPositiveClick");
            }

            @Override
            public void onNegtiveClick() {
                Log.d(TAG, "onNegtiveClick");
                if (verificationCodeDialog != null) {
                    verificationCodeDialog.dismiss();
                }

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.start();

                    count_btn.setBackgroundResource(R.drawable.notsend_code_select);
                }
            }
        });
    }

}

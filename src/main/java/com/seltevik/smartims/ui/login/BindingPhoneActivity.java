/*
 * Drives an SMS-code step for a phone number that arrives in the "phone" intent extra. The resend
 * button asks the presenter for a code. The login button submits the six-digit code with the
 * app-wide res_type, openid and user info. Both requests report back through onSuccess and
 * onFailed, and the shared type field (1 after login, 2 after a code request) decides how a
 * success is handled. A 60-second CountDownTimer locks the resend button, and one Handler runs
 * both the sliding error banner and the delayed jump to MainActivity. initData must run before any
 * click, because it creates the Handler, animations and timer those paths use.
 */
package com.seltevik.smartims.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.SystemUtil;
import com.seltevik.smartims.view.RequestOkDialog;
import com.seltevik.smartims.view.VerificationCodeDialog;

import org.json.JSONObject;

public class BindingPhoneActivity extends BaseMvpActivity<LoginPresenter> implements LoginContract.Login {

    private static final String TAG = "BindingPhoneActivity";

    @FindById(R.id.phone)
    private TextView phone;
    @FindById(R.id.sms_number)
    private EditText sms_number;
    @FindById(R.id.toast_error)
    private TextView toast_error;
    @FindById(R.id.count_btn)
    private Button count_btn;
    @FindById(R.id.login_btn)
    private Button login_btn;
    @FindById(R.id.loging_return)
    private LinearLayout loging_return;

    /**
     * Created in initData. showError and login clear every pending post on it, which also drops a
     * queued jump to MainActivity.
     */
    private Handler mHandler;
    /**
     * Read from the "phone" extra in initData, and null if the extra is absent. It is sent with
     * both requests and saved on a successful login.
     */
    private String phone_number="";
    private TranslateAnimation mShowAction = null;
    private TranslateAnimation mHiddenAction = null;
    /**
     * Runs for 60 s in 1 s ticks. It is restarted with cancel-then-start so each restart begins
     * again from the full minute.
     */
    private CountDownTimer countDownTimer = null;
    // type 1= login    type 2 = sendCode
    private int type = 1;

    /**
     * Built once in initData. showOkDialog then only swaps its message, or rebuilds it if it is
     * null.
     */
    private RequestOkDialog.Builder loadBuilder=null;
    private LoadingDialog dialog_my=null;

    VerificationCodeDialog verificationCodeDialog = null;


    // 顶部错误提示，7 秒后自动隐藏
    private void showError(final View view, String msg) {
        Log.d(TAG,"showError");
        // Clearing earlier posts first stops a previous message's 7 s hide from cutting this new
        // message short.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ((TextView)view).setText(msg);
        // A zero delay shows the banner on the next loop pass. While it is visible it takes the
        // place of the back link, and the 7000 ms post restores the back link.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                view.startAnimation(mShowAction);
                view.setVisibility(View.VISIBLE);
                loging_return.setVisibility(View.INVISIBLE);
            }
        },0);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                view.startAnimation(mHiddenAction);
                view.setVisibility(View.INVISIBLE);
                loging_return.setVisibility(View.VISIBLE);
            }
        }, 7000);
    }

    // 登录
    @OnClick({R.id.login_btn})
    private void login(View view){
        Log.d(TAG,"login");
        // Checks run in order: network, then empty input, then exact length, so only the first
        // failing rule is shown.
        if(!SystemUtil.isNetworkConnected(this)){
            showError(toast_error,"网络错误，请重试");
            return;
        }
        String smsCode = sms_number.getText().toString().trim();
        if(StringUtils.isEmpty(smsCode)){
            showError(toast_error,"请输入短信验证码");
            return;
        }else if(smsCode.length() != 6){
            showError(toast_error,"短信验证码错误");
            return;
        }
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // The empty string fills the fourth argument. The loading dialog opened below is closed in
        // onSuccess or onFailed.
        getPresenter().register(phone_number,ZlpApplication.getInstance().getRes_type(),"",smsCode, ZlpApplication.getInstance().getOpenid()
                , ZlpApplication.getInstance().getUser_info());

        // onSuccess reads this to take the login branch.
        type = 1;
        // 102 is passed when a request starts, and 101 in both callbacks.
        showOrHideLoadingDlg(this,"网络请求中..",102);
    }
    //  返回
    @OnClick({R.id.loging_return})
    private void back(View view){
        Log.d(TAG,"back");
        finish();
    }

    @OnClick({R.id.count_btn})
    private void sendCode(View view){
        Log.d(TAG,"sendCode");
        if(!SystemUtil.isNetworkConnected(this)){
            showError(toast_error,"网络错误，请重试");
            return;
        }
        // The countdown is not restarted here. onSuccess restarts it when the reply's code is not
        // "200" and num is 3 or less.
        getPresenter().registerCode(phone_number,ZlpApplication.getInstance().getRes_type());
        showOrHideLoadingDlg(this,"网络加载中...",102);

        type = 2;
        if(sms_number != null){
            // Clearing the field fires the TextWatcher, which turns the login button back to its
            // grey look.
            sms_number.setText("");
        }
    }

    @Override
    protected void initData() {
        Log.d(TAG,"initData");
        // The Handler is bound to the looper of the thread running initData, so its posts touch
        // views on that thread.
        mHandler = new Handler();

        // Slides the banner down from one full own-height above its place to its place over 350
        // ms. mHiddenAction does the reverse.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(350);
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(350);

        phone_number = getIntent().getStringExtra("phone");
        phone.setText(phone_number);

        // The label shows whole seconds left; for example, 42000 ms left becomes "稍等42秒". onFinish
        // makes the button clickable again and restores its normal background.
        countDownTimer = new CountDownTimer(1000*60,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(count_btn != null){
                    count_btn.setText("稍等"+millisUntilFinished / 1000+"秒");
                    count_btn.setClickable(false);
                }

            }

            @Override
            public void onFinish() {
                count_btn.setClickable(true);
                count_btn.setText("重新获取");
                count_btn.setBackgroundResource(R.drawable.btn_ok_corners);
            }
        };
        // Starting at once locks the resend button for the first minute on this screen.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer.start();
            count_btn.setBackgroundResource(R.drawable.btn_cance_corners);
        }
        loadBuilder = new RequestOkDialog.Builder(this)
                .setMessage("登录成功")
                .setCancelable(true)
                .setCancelOutside(true);

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG,"onDestroy");
        super.onDestroy();
        // Dismissing here keeps a shown dialog from outliving its window.
        if(dialog_my != null && dialog_my.isShowing()){
            dialog_my.dismiss();
        }
        // The resend countdown would otherwise run on and keep touching this screen's views.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        // Removes this screen from the app's own activity stack as it is destroyed.
        MyActivityManager.getInstance().popOneActivity(this);
    }

    @Override
    protected void initView() {
        Log.d(TAG,"initView");
        sms_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG,"afterTextChanged sms_number");
                // This only restyles the button. login() repeats the checks itself, so a grey
                // button can still be tapped.
                if(check()){
                    login_btn.setBackgroundResource(R.drawable.login_select);
                    login_btn.setTextColor(Color.parseColor("#FFFFFF"));
                }else {
                    login_btn.setBackgroundResource(R.drawable.register_select);
                    login_btn.setTextColor(Color.parseColor("#909090"));
                }
            }
        });
    }

    /**
     * Returns true only for exactly six characters after trimming. For example, "123456 " passes,
     * while "12345" and "1234567" fail.
     */
    private boolean check(){

        String sms_number_text = sms_number.getText().toString().trim();
        if(!StringUtils.isEmpty(sms_number_text) && sms_number_text.length() == 6 ){
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    public void onSuccess(final String result) {
        Log.d(TAG,"onSuccess="+result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 101 closes the loading dialog that the request opened.
                showOrHideLoadingDlg(BindingPhoneActivity.this,"登陆成功",101);
                if(type == 1){
                    LoginSpUtil.saveUserMobile(phone_number);
                    // Navigation waits 400 ms so the success dialog below can appear first.
                    toMainActivity();
                    showOkDialog("登录成功");
                }else {
                    try {
                        // The reply is expected to hold a "data" string that is itself JSON with
                        // "code" and "num". Any missing key or a non-numeric num throws and is
                        // only printed, leaving the timer as it was.
                        JSONObject jsonObject = new JSONObject(result);
                        Log.d(TAG ,"success ="+jsonObject.toString());
                        int errcode = jsonObject.getInt("errcode");
                        String dataString = jsonObject.getString("data");
                        String msg = jsonObject.getString("msg");

                        JSONObject jsonObject_content = new JSONObject(dataString);
                        String code = jsonObject_content.getString("code");
                        String num = jsonObject_content.getString("num");

                        // A reply whose code is "200" changes nothing. Otherwise num "4" opens the
                        // VerificationCodeDialog, while num "3" or lower restarts the countdown.
                        if(!"200".equals(code)){
                            if(Integer.parseInt(num) > 3){
                                showDrag();
                            }else {
                                if(countDownTimer != null)
                                {
                                    countDownTimer.cancel();
                                    countDownTimer.start();
                                    count_btn.setBackgroundResource(R.drawable.btn_cance_corners);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onFailed(final String result) {
        Log.d(TAG,"onFailed="+result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The failure text both closes the loading dialog and becomes the banner message.
                showOrHideLoadingDlg(BindingPhoneActivity.this,result,101);
                showError(toast_error,result);
            }
        });
    }

    private void toMainActivity(){
        // Runs only if nothing clears mHandler within the 400 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(BindingPhoneActivity.this, MainActivity.class);
                startActivity(intent);
                finish();//销毁当前界面
            }
        }, 400);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.slide_bottom_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here by finish, so the default back handling is skipped.
        if(keyCode ==KeyEvent.KEYCODE_BACK){
            finish();
            return false;
        }else {
            return super.onKeyDown(keyCode,event);
        }
    }

    private void showOkDialog(String msg){
        if(loadBuilder != null){
            loadBuilder.setMessage(msg);
        }else {
            loadBuilder = new RequestOkDialog.Builder(this)
                    .setMessage(msg)
                    .setCancelable(true)
                    .setCancelOutside(true);
        }
        dialog_my = loadBuilder.create();
        // Showing a dialog for an activity that is already finishing can fail, so it is only shown
        // while this screen is live.
        if(!BindingPhoneActivity.this.isFinishing()){
            dialog_my.show();
        }
    }

    public void showDrag() {
        Log.d(TAG,"showDrag");
        // The dialog gets the presenter and phone number to make its own requests. A positive
        // click only logs, and a negative click closes it and restarts the countdown.
        verificationCodeDialog = new VerificationCodeDialog(this,getPresenter(),phone_number);
        verificationCodeDialog.show();
        verificationCodeDialog.setOnClickBottomListener(new VerificationCodeDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                Log.d(TAG,"onPositiveClick");
            }

            @Override
            public void onNegtiveClick() {
                Log.d(TAG,"onNegtiveClick");
                if(verificationCodeDialog != null){
                    verificationCodeDialog.dismiss();
                }
                if(countDownTimer != null)
                {
                    countDownTimer.cancel();
                    countDownTimer.start();
                    count_btn.setBackgroundResource(R.drawable.btn_cance_corners);
                }
            }
        });
    }
}

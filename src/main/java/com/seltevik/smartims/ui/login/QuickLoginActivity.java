/*
 * Drives the phone-number step of a QQ or WeChat quick login. The user enters an 11-digit number
 * and must accept a privacy notice whose agree button unlocks after a ten-second countdown; then
 * the presenter is asked to check the number. Replies arrive through onSuccess and onFailed, and
 * the request_type field records which request is outstanding so that each reply leads to the next
 * call or screen. The social type and openid come from the launching intent and are passed on to
 * whichever screen follows. Errors appear in a banner that slides in and hides itself after seven
 * seconds.
 */
package com.seltevik.smartims.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.seltevik.baselibrary.ioc.FindById;
import com.seltevik.baselibrary.ioc.OnClick;
import com.seltevik.smartims.R;
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.common.ConfigInfoResult;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.SystemUtil;
import com.seltevik.smartims.view.CommonDialog;
import com.seltevik.smartims.view.VerificationCodeDialog;

import org.json.JSONObject;

/**
 * Acts as the presenter's view callback, as the checkbox listener that restyles the next button,
 * and as the listener for the privacy dialog's two buttons.
 */
public class QuickLoginActivity extends BaseMvpActivity<LoginPresenter> implements LoginContract.Login ,CompoundButton.OnCheckedChangeListener , CommonDialog.OnClickBottomListener {
    private static final String TAG = "QuickLoginActivity";

    @FindById(R.id.xieyi_cb)
    private CheckBox xieyi_cb;
    @FindById(R.id.xieyi_layout)
    private LinearLayout xieyi_layout;

    @FindById(R.id.toast_error)
    private TextView toast_error;
    /**
     * Slide-in and slide-out animations for the error banner, built in initData and null until
     * then.
     */
    private TranslateAnimation mShowAction = null,mHiddenAction = null;
    /**
     * Created in initData and used to schedule the banner's show and hide steps.
     */
    private Handler mHandler;
    private CommonDialog cd = null;
    /**
     * Ten-second countdown that relabels and finally enables the agree button; created in initData
     * and restarted each time the notice opens.
     */
    private CountDownTimer countDownTimer = null;


    @FindById(R.id.phone_number)
    private EditText phone_nunmber;
    /**
     * Trimmed number from the last next tap; later requests and the screens launched after them
     * reuse it.
     */
    private String number_str = "";

    @FindById(R.id.loging_return)
    private LinearLayout loging_return;


    @FindById(R.id.next_btn)
    private Button next_btn;

    /**
     * Loaded in initData; when present it supplies the privacy notice title.
     */
    ConfigInfoResult.ConfigInfo localConfig = null;

    /**
     * Social account id from the launching intent, passed to authPhone and to the binding screen;
     * it is null if the intent has no such extra.
     */
    private String openid = "";

    @FindById(R.id.quick_name)
    private TextView quick_name;


    /**
     * 1 means QQ; any other value, including the default -1, is treated as WeChat.
     */
    private int type = -1;

    /**
     * Which request the next onSuccess answers: 1 is the authorization check, 2 the code request
     * sent with "pwd", and 3 the code request for the social channel.
     */
    private int request_type = 1;


    /**
     * Clears pending posts first so an older hide step cannot cut a new message short, then posts
     * the slide-in at once and the slide-out 7000 ms later; while shown, the banner takes the back
     * button's place.
     */
    private void showError(View view , String error_str){
        Log.d(TAG , "showError");
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        ((TextView)view).setText(error_str);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(mShowAction);
                view.setVisibility(View.VISIBLE);
                loging_return.setVisibility(View.INVISIBLE);
            }
        } , 0);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(mHiddenAction);
                view.setVisibility(View.INVISIBLE);
                loging_return.setVisibility(View.VISIBLE);
            }
        } , 7000);
    }

    @OnClick(R.id.next_btn)
    private void next(View view){
        Log.d(TAG , "next");
        // Checks run in order and each stops at the first failure: network, empty number, length,
        // then the privacy box.
        if (!SystemUtil.isNetworkConnected(this)){
            showError(toast_error , "网络错误，请重试");
            return;
        }
        number_str = phone_nunmber.getText().toString().trim();
        if (StringUtils.isEmpty(number_str)){
            showError(toast_error , "请输入手机号码");
            return;
        }else {
            // Only the length is checked, so a 10-digit entry is rejected while any 11 characters
            // pass.
            if (number_str.length() != 11){
                showError(toast_error , "手机号码格式有误");
                return;
            }
        }
        // An unticked box opens the notice instead of sending; showPrivateDialog also ticks the
        // box, so the user taps next again after agreeing.
        if (!xieyi_cb.isChecked()){
            showPrivateDialog();
            return;
        }

        // Drops the banner's pending posts, so the banner is hidden here and the back button restored.
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            toast_error.setVisibility(View.INVISIBLE);
            loging_return.setVisibility(View.VISIBLE);
        }
        // Both branches start the same check and differ only in the channel string, "qq" when type
        // is 1 and "wx" otherwise.
        if (xieyi_cb.isChecked()){
            if (type == 1){ //QQ
                getPresenter().authPhone(number_str ,"qq" ,openid);
                request_type = 1;
            }else { //微信
                getPresenter().authPhone(number_str , "wx" ,openid);
                request_type = 1;
            }
            // The same helper is called with 101 when any reply or failure arrives.
            showOrHideLoadingDlg(this, "网络请求中..", 102);
        }
    }

    @OnClick(R.id.loging_return)
    private void back(View view){
        Log.d(TAG , "back");
        finish();
    }

    @OnClick(R.id.xieyi_layout)
    private void xieYiCheck(View view){
        showPrivateDialog();
    }

    /**
     * Flips the checkbox and opens the notice only when the box was unticked before; tapping the
     * layout on a ticked box just unticks it.
     */
    private void showPrivateDialog(){
        boolean isChecked = xieyi_cb.isChecked();
        Log.d(TAG, "xieYiCheck = " + isChecked);
        xieyi_cb.setChecked(!isChecked);
        if (isChecked == false){
            String title = "用户隐私声明";
            if (localConfig != null){
                title =this.localConfig.getPrivacy_notice().getTitle();
            }


            // Each opening resets the agree button to its ten-second label and locked state, and
            // cancels any running countdown before starting it again, so two timers never relabel
            // the same button.
            cd.show();
            cd.setTitle(title);
            cd.setPositive("同意(10s)");
            cd.setNegtive("不同意");
            cd.setOkNotCanClick();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer.start();

        }
    }

    @Override
    protected void initData() {
        Log.d(TAG , "initData");

        mHandler = new Handler();
        // Slides from one own height above its place down to rest in 350 ms; the hide animation
        // below runs the reverse path.
        mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0f
                , TranslateAnimation.RELATIVE_TO_SELF, -1.0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0f);
        mShowAction.setDuration(350);

        mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0f
                , TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                , TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(350);

        cd = new CommonDialog(this);

        cd.setOnClickBottomListener(this);



        // Ticks every second over ten; integer division gives whole seconds, so 8999 ms left shows
        // as 8s.
        countDownTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (cd != null){
                    cd.setPositive("同意("+millisUntilFinished/1000+"s)");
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

    }



    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // The privacy dialog, its countdown and the banner posts would otherwise outlive this screen.
        cd.dismiss();
        countDownTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        MyActivityManager.getInstance().popOneActivity(this);
    }

    @Override
    protected void initView() {
        Log.d(TAG , "initView");
        xieyi_cb.setOnCheckedChangeListener(this);


        Intent intent = getIntent();
        // A missing extra leaves -1, which the branch below labels as WeChat.
        type = intent.getIntExtra("type" ,-1);
        openid = intent.getStringExtra("openid");
        if (type == 1){ //QQ
            quick_name.setText("QQ · 快捷登录");
        }else {
            quick_name.setText("微信 · 快捷登录");
        }

    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_quick_login);
    }

    /**
     * May be called off the UI thread, so all work, including the request_type branch, is posted
     * to the UI thread.
     */
    @Override
    public void onSuccess(final String content) {
        Log.d(TAG , "onSuccess=" + content);
        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showOrHideLoadingDlg(QuickLoginActivity.this, "网络请求中..", 101);
                        if (request_type == 1){// 请求 是否授权
                            // Only the exact string "200" counts as authorized; any other reply
                            // falls to the "pwd" branch.
                            if ("200".equals(content)){
                                if (type == 1){ //QQ
                                    getPresenter().registerCode(number_str , "qq");
                                }else {
                                    getPresenter().registerCode(number_str , "wx");
                                }
                                // Set after the call so that the next reply is parsed as the code
                                // response below.
                                request_type = 3;
                                showOrHideLoadingDlg(QuickLoginActivity.this, "网络请求中..", 102);
                            }else {
                                getPresenter().registerCode(number_str , "pwd");
                                request_type = 2;
                                showOrHideLoadingDlg(QuickLoginActivity.this, "网络请求中..", 102);
                            }
                        }else if (request_type == 2){

                            // Expects data to hold a JSON string whose num field is numeric text;
                            // a missing field or a non-number throws and is reported through
                            // onFailed.
                            JSONObject success = new JSONObject(content);
                            String data = success.getString("data");

                            JSONObject jsonObject = new JSONObject(data);
                            String number = jsonObject.getString("num");
                            int number_int = Integer.parseInt(number);
                            // A count above 3 demands the drag verification first: num "4" opens
                            // it, while "3" goes straight to registration.
                            if (number_int  > 3){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //验证码
                                        showDrag();
                                    }
                                });

                            }else {
                                startActivity(new Intent(QuickLoginActivity.this , RegisterInActivity.class).putExtra("phone" , number_str).putExtra("type" , type));
                            }
                        }else if (request_type == 3){ // 请求发送验证码

                            JSONObject success = new JSONObject(content);
                            Log.d(TAG , "success =" + success.toString());
                            String data = success.getString("data");
                            JSONObject jsonObject = new JSONObject(data);
                            String number = jsonObject.getString("num");
                            int number_int = Integer.parseInt(number);
                            if (number_int  > 3){
                                //验证码
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDrag();
                                    }
                                });
                            }else {
                                // Binding also receives the openid, which registration does not
                                // get.
                                startActivity(new Intent(QuickLoginActivity.this , BindingPhoneActivity.class).putExtra("type" , type).putExtra("openid" , openid).putExtra("phone" , number_str));
                            }

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        onFailed(e.getMessage());
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    VerificationCodeDialog verificationCodeDialog = null;
    /**
     * Builds a fresh dialog each time with the presenter and the current number; its positive
     * callback does nothing here.
     */
    public void showDrag(){
        Log.d(TAG , "showDrag");
        verificationCodeDialog = new VerificationCodeDialog(this , getPresenter() , number_str );
        verificationCodeDialog.show();
        verificationCodeDialog.setOnClickBottomListener(new VerificationCodeDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegtiveClick() {
                if (verificationCodeDialog != null){
                    verificationCodeDialog.dismiss();
                }
                if (request_type == 2){
                    startActivity(new Intent(QuickLoginActivity.this ,RegisterInActivity.class).putExtra("phone" , number_str).putExtra("type" , type));
                }else if (request_type ==3){
                    startActivity(new Intent(QuickLoginActivity.this , BindingPhoneActivity.class).putExtra("type" , type).putExtra("openid" , openid).putExtra("phone" , number_str));
                }

            }
        });
    }


    @Override
    public void onFailed(String content) {
        Log.d(TAG , "onFailed=" + content);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(QuickLoginActivity.this, "网络请求中..", 101);
                showError(toast_error , content);
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed through finish, so it gets the same transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG , "onCheckedChanged=" +isChecked);
        if (isChecked){
            next_btn.setBackgroundResource(R.drawable.login_select);
            next_btn.setTextColor(Color.parseColor("#FFFFFF"));
        }else {
            next_btn.setBackgroundResource(R.drawable.register_select);
            next_btn.setTextColor(Color.parseColor("#909090"));
        }
    }

    @Override
    public void onPositiveClick() {
        Log.d(TAG , "onPositiveClick");
        cd.dismiss();
        countDownTimer.cancel();
    }

    @Override
    public void onNegtiveClick() {
        Log.d(TAG , "onNegtiveClick");
        cd.dismiss();
        xieyi_cb.setChecked(false);
        countDownTimer.cancel();
    }
}

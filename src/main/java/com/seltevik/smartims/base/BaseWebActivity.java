/*
 * Base for web-page screens that respond to broadcasts from page content. It shows a loading
 * layout with a spinning image. refresh starts a 10-second timer that swaps in a failure layout
 * with retry and back buttons unless resetTimer cancels it first. Three receivers accept only
 * senders holding the WEB_ACTION permission. The loading receiver lives from onCreate to onDestroy
 * and drives the shared loading dialog and an error toast. The action and close receivers live
 * from onResume to onPause, so navigation, login, logout, ID certification and close commands
 * reach only the foreground activity.
 */
package com.seltevik.smartims.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seltevik.smartims.Manifest;
import com.seltevik.smartims.R;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.common.web.navigation.ZlpTitleBar;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.util.LoginSpUtil;

/**
 * 描    述：封装H5相关业务操作
 */

public abstract class BaseWebActivity extends BaseAppActivity implements View.OnClickListener {
    public static final String TAG = "BaseWebActivity";
    public static final String INTENT_KEY_URL = "url";
    private LoadingReceiver loadingReceiver;
    private MyCountDownTimer mMyCountDownTimer;
    private WebActionReceiver mWebActionReceiver;
    private WebActionCloseReceiver webActionCloseReceiver;

    protected LinearLayout mContainerLl;
    protected ViewGroup mParent;
    /**
     * When set, refresh puts this view back instead of reloading.
     */
    protected View mTempView;
    protected ZlpTitleBar.Builder mZlpTitleBar;
    protected String mUrl;
    /**
     * Set when the failure layout is shown and cleared by resetTimer, so each timer cycle shows
     * that layout at most once.
     */
    protected boolean mIsLoadOvertime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept on the Web stack until onDestroy removes it.
        MyActivityManager.getInstance().pushOneActivity(this);
        // Registered once for the whole lifetime, unlike the two receivers registered in onResume.
        registerLoadingReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New receivers are created on each resume and unregistered in onPause, so each
        // registration lasts only while the activity is resumed.
        registerReceiver();
        registerReceiverClose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebActionReceiver != null) {
            unregisterReceiver(mWebActionReceiver);
        }
        if (webActionCloseReceiver != null) {
            unregisterReceiver(webActionCloseReceiver);
        }
    }

    @Override
    protected void initView() {
    }


    private void registerReceiver() {
        /*
        1. open url：打开新页面；
    2. logout：退出登录；
    3. login：登录；
    4. id card certified：设置身份证认证接口被调用；
    5. open h5: 打开h5页面；
         */
        mWebActionReceiver = new WebActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("open url");
        // WebActionReceiver has no case for "loading", so it is ignored there; LoadingReceiver
        // handles it.
        intentFilter.addAction("loading");
        intentFilter.addAction("logout");
        intentFilter.addAction("login");
        intentFilter.addAction("id card certified");
        intentFilter.addAction("open h5");
        // Senders must hold WEB_ACTION. With a null scheduler, onReceive runs on the main thread.
        registerReceiver(mWebActionReceiver, intentFilter, Manifest.permission.WEB_ACTION, null);
    }

    private void registerLoadingReceiver() {
        loadingReceiver = new LoadingReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loading");
        intentFilter.addAction("show_toast");
        intentFilter.addAction("net_requesting");
        registerReceiver(loadingReceiver, intentFilter, Manifest.permission.WEB_ACTION, null);
    }

    private void registerReceiverClose() {
        webActionCloseReceiver = new WebActionCloseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close page");
        intentFilter.addAction("close other page");
        intentFilter.addAction("close_all_page");
        registerReceiver(webActionCloseReceiver, intentFilter, Manifest.permission.WEB_ACTION, null);
    }

    @Override
    protected void setContentView() {
        // The loading layout must be inflated before startAnim can find the spinner image.
        setContentView(R.layout.activity_default_h5_loading);
        startAnim();
    }

    @Override
    protected void initTitle() {
        // The title bar builder works inside the activity's root content view.
        mParent = (ViewGroup) findViewById(android.R.id.content);
        mZlpTitleBar = new ZlpTitleBar.Builder(this, mParent);
        mContainerLl = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainerLl.setOrientation(LinearLayout.VERTICAL);
        mContainerLl.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back and retry buttons exist only in the failure layout, where onFinish binds
            // them.
            case R.id.h5_title_left_tv:
                finish();
                break;
            case R.id.h5_refresh_btn:
                refresh();
                break;
        }
    }

    protected void refresh() {
        // With a saved view there is no reload and no timer.
        if (mTempView != null) {
            setContentView(mTempView);
        } else {
            // Otherwise show the loading layout again, let the subclass reload, and start the
            // failure timer.
            setContentView();
            doRefresh();
            startTimer();
        }
    }

    private void startTimer() {

        // Cancels any earlier timer so only one runs, and clears the overtime flag.
        resetTimer();
        // 10000 ms timeout; the 1000 ms ticks are ignored.
        mMyCountDownTimer = new MyCountDownTimer(10000L, 1000L);
        mMyCountDownTimer.start();
    }

    protected void resetTimer() {
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
            mMyCountDownTimer = null;
        }
        mIsLoadOvertime = false;
    }

    private class MyCountDownTimer extends CountDownTimer {
        protected MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (!mIsLoadOvertime) {
                mIsLoadOvertime = true;
                setContentView(R.layout.activity_default_h5_loading_failed);
                // The listeners are bound here because these views exist only once the failure
                // layout is inflated.
                findViewById(R.id.h5_refresh_btn).setOnClickListener(BaseWebActivity.this);
                findViewById(R.id.h5_title_left_tv).setOnClickListener(BaseWebActivity.this);
            }
        }
    }

    private void startAnim() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_rotate_anim);
        operatingAnim.setInterpolator(new LinearInterpolator());
        ImageView loadingIm = (ImageView) findViewById(R.id.loading_iv);
        // The current layout may have no spinner view.
        if (loadingIm != null) {
            loadingIm.startAnimation(operatingAnim);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().removeActivity(this);
        // Paired with the registration made in onCreate.
        if (loadingReceiver != null) {
            unregisterReceiver(loadingReceiver);
        }
    }

    private void setIdCertified() {
        LoginSpUtil.saveIdCertified(true);
    }

    private void showToast() {
        Toast.makeText(this, "请求网络出错，请重试!", Toast.LENGTH_LONG).show();
    }

    private void openH5(String url) {
        toWebPage(url);
    }

    protected void openNewPage(String url) {
        toWebPage(url);
    }

    /**
     * Acts on the most recent tracked Web activity, which need not be this one; nothing happens if
     * none is tracked.
     */
    protected void onClose() {
        Log.d(TAG, "onClose");
        Activity lastActivity = MyActivityManager.getInstance()
                .getLastActivity(MyActivityManager.ActivityType.Web);
        if (lastActivity != null) {
            MyActivityManager.getInstance().popOneActivity(lastActivity);
        }
    }

    protected void closeOthers() {
        Log.d(TAG, "closeOthers");
        Activity lastActivity = MyActivityManager.getInstance()
                .getLastActivity(MyActivityManager.ActivityType.Web);
        // The latest Web activity comes off the stack before finishAllActivity and is pushed back
        // after, so only the others are affected.
        if (lastActivity != null) {
            MyActivityManager.getInstance().removeActivity(lastActivity);
            MyActivityManager.getInstance().finishAllActivity(MyActivityManager.ActivityType.Web);
            MyActivityManager.getInstance().pushOneActivity(lastActivity);
        }
    }

    private void login() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    protected void logout() {
        // User info is cleared before the Web pages are finished and login opens.
        LoginSpUtil.cleanUserInfo();
        MyActivityManager.getInstance().finishAllActivity(MyActivityManager.ActivityType.Web);
        startActivity(new Intent(this, LoginActivity.class));
    }

    protected abstract void doRefresh();

    public class LoadingReceiver extends BroadcastReceiver {
        private static final String TAG = "LoadingReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "LoadingReceiver =" + intent.getAction());
            switch (intent.getAction()) {
                case "net_requesting":
                    // A missing "uploading" extra defaults to 101, which hides the dialog.
                    showOrHideLoadingDlg(BaseWebActivity.this, "网络请求中...", intent.getIntExtra
                            ("uploading", 101));
                    break;

                case "show_toast":
                    showToast();
                    break;

                case "loading":
                    showOrHideLoadingDlg(BaseWebActivity.this, "加载中...", intent.getIntExtra
                            ("uploading", 101));
                    break;

            }
        }
    }

    public class WebActionReceiver extends BroadcastReceiver {
        private static final String TAG = "WebActionReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive =" + intent.getAction());
            switch (intent.getAction()) {
                case "open url":

                    // A missing extra passes null on to toWebPage's validity check.
                    String url = intent.getStringExtra("page url");
                    openNewPage(url);
                    break;
                case "logout":
                    logout();
                    break;
                case "login":
                    login();
                    break;
                case "open h5":
                    String h5Url = intent.getStringExtra("h5 url");
                    openH5(h5Url);
                    break;
                case "id card certified":
                    setIdCertified();
                    break;
            }
        }
    }

    public class WebActionCloseReceiver extends BroadcastReceiver {
        private static final String TAG = "WebActionCloseReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive =" + intent.getAction());
            switch (intent.getAction()) {
                case "close page":
                    onClose();
                    break;
                case "close other page":
                    closeOthers();
                    break;
                case "close_all_page":
                    // Handled directly by MyActivityManager, unlike the other two close actions.
                    MyActivityManager.getInstance().closeAll();
                    break;
            }
        }
    }
}

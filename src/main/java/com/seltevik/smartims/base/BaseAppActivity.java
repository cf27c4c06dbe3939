/*
 * Routes a URL to either a Weex page or an H5 page, and manages one modal loading dialog that
 * closes itself after 30 seconds. toWebPage looks for a weex query parameter in the URL and starts
 * the matching activity in a new task, passing the URL as the "url" extra. showOrHideLoadingDlg
 * keeps the current dialog and its timer in two fields. Its show path first runs the hide path,
 * then builds the dialog on the most recent tracked activity of the caller's kind, starts the
 * timer and shows the dialog.
 */
package com.seltevik.smartims.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;

import com.android.tu.loadingdialog.LoadingDailog;
import com.seltevik.framelibrary.ui.BaseFrameActivity;
import com.seltevik.framelibrary.util.StringUtil;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.common.web.h5.H5Activity;
import com.seltevik.smartims.common.web.weex.NewPageActivity;
import com.seltevik.smartims.view.CustomToast;

/**
 * 描    述：封装相关业务操作
 */

public abstract class BaseAppActivity extends BaseFrameActivity {
    private static final String TAG = "BaseAppActivity";
    /**
     * Time in milliseconds before the timer dismisses a loading dialog: 30000 ms is 30 s, counted
     * in ticks of 1000 ms.
     */
    private static final int MAX_LOADING_DURATION = 30000;

    /**
     * Dialog built by the most recent show call; the hide path cancels it and sets the field back
     * to null.
     */
    private LoadingDailog mLoadingDialog;
    /**
     * Timer that belongs to mLoadingDialog; its onFinish reads the field, so whatever dialog is
     * current at that moment is the one dismissed.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void toH5Page(String url) {
        Intent intent = new Intent(this, H5Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "url" key is the same value as BaseWebActivity.INTENT_KEY_URL.
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void toWeexPage(String url) {
        Intent intent = new Intent(this, NewPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    protected void toWebPage(String url) {
        // A URL that StringUtil.isStringValid rejects opens no page.
        if (!StringUtil.isStringValid(url)) {
            return;
        }
        // Weex is chosen only when weex appears as a query parameter name, e.g. "?weex=1" or
        // "?a=1&weex=1"; a path segment such as "/weex/p" goes to H5.
        if (url.contains("?weex=") || url.contains("&weex=")) {
            toWeexPage(url);
        } else {
            toH5Page(url);
        }
    }

    /**
     * 显示/隐藏加载框
     *
     * @param state    101：隐藏  102：显示
     */
    protected void showOrHideLoadingDlg(final Activity activity, String hintText, int state) {
        // Any state other than 101 or 102 does nothing.
        switch (state) {
            case 101:
                // Cancel the timer before dropping the dialog, so an old timer cannot later
                // dismiss the dialog that the next show call creates.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (mLoadingDialog != null) {
                    mLoadingDialog.cancel();
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
                break;
            case 102:
                showOrHideLoadingDlg(activity, hintText, 101);    // an earlier dialog and its timer go first
                Activity top = null;
                // The owner is the last tracked activity of the caller's type: Web for
                // BaseWebActivity callers and Origin for BaseMvpActivity callers. Any other caller
                // leaves top null.
                if (activity instanceof BaseWebActivity) {
                    top = MyActivityManager.getInstance().getLastActivity(MyActivityManager.ActivityType.Web);
                } else if (activity instanceof BaseMvpActivity) {
                    top = MyActivityManager.getInstance().getLastActivity(MyActivityManager.ActivityType.Origin);
                }
                // Falls back to this activity as context when no tracked activity is found. The
                // dialog is still shown only when top is non-null.
                mLoadingDialog = new LoadingDailog.Builder(top != null ? top : this)
                        .setMessage(hintText)
                        .setCancelable(false)
                        .setCancelOutside(false)
                        .create();

                // Fires onFinish once after 30000 ms and ignores the ticks. onFinish dismisses the
                // dialog but leaves mLoadingDialog set, so a later hide call cancels it again.
                countDownTimer = new CountDownTimer(MAX_LOADING_DURATION, 1000) {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onFinish() {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.cancel();
                            mLoadingDialog.dismiss();
                        }

                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                };
                if (countDownTimer != null) {
                    countDownTimer.start();
                }

                // Shown only when an owner activity was found, this activity is not finishing and
                // the dialog is not already visible. Otherwise the timer still runs but nothing
                // appears. An exception from show is printed and swallowed.
                if (top != null && mLoadingDialog != null && !isFinishing() && !mLoadingDialog.isShowing()) {
                    try {
                        mLoadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Toast显示提示信息。
     */
    protected void toast(String str, boolean isLong) {
        CustomToast.showToast(this, str, isLong);
    }

}

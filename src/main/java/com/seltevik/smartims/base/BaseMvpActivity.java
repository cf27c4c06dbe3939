/*
 * Pairs each screen with a presenter and offers a dialog that confirms a phone call. onCreate asks
 * the subclass for a presenter and attaches this view to it before the superclass onCreate runs.
 * It then lays the window out under a transparent status bar and registers the activity with
 * MyActivityManager; onDestroy detaches the presenter. makeCall shows an alert holding a number,
 * and its right button opens the dialer with that text.
 */
package com.seltevik.smartims.base;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.seltevik.baselibrary.dialog.AlertDialog;
import com.seltevik.smartims.R;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.util.ConfigUtil;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseAppActivity implements BaseView {
    private P mPresenter;
    /**
     * Static, so one flag for the whole process; this class only reads it, through isNimCalling.
     */
    protected static boolean mIsNimCalling = false;
    /**
     * Latest dialog from makeCall; the click listener reads the number back from it.
     */
    private com.seltevik.baselibrary.dialog.AlertDialog mAlertDialog;

    public static boolean isNimCalling() {
        return mIsNimCalling;
    }

    @Override
    protected void initTitle() {

    }

    /**
     * 创建presenter
     */

    protected abstract P createPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created and attached before super.onCreate, so the presenter is ready while the
        // superclass sets up the screen.
        mPresenter = createPresenter();
        // createPresenter may return null; getPresenter then returns null and onDestroy skips
        // detach.
        if (mPresenter != null) {
            mPresenter.attach(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setSystemUiVisibility replaces the whole flag set, so on API 23+ the flags are
                // repeated with LIGHT_STATUS_BAR added for dark status bar icons.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // With LAYOUT_FULLSCREEN, the transparent bar lets the content draw beneath the status
            // bar.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mPresenter)
            mPresenter.detach();
    }

    protected void makeCall(String hintNumer) {
        // Both buttons share mClickListener; the message text is the number to dial. Back or an
        // outside touch can cancel the dialog.
        mAlertDialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_alert)
                .setText(R.id.alert_message_tv, hintNumer)
                .setOnClickListener(R.id.right_btn_tv, mClickListener)
                .setOnClickListener(R.id.left_btn_tv, mClickListener)
                .setDefaultAnimation()
                .setCancelable(true).create();
        mAlertDialog.show();
    }

    protected void makeCall() {
        makeCall(ConfigUtil.getServiceHotLine());
    }

    protected P getPresenter() {
        return mPresenter;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn_tv:
                    break;
                case R.id.right_btn_tv:
                    // The number is read from the displayed message, so the dial URI uses exactly
                    // that text, e.g. "12345" gives "tel:12345".
                    TextView alertHint = (TextView) mAlertDialog.getView(R.id.alert_message_tv);
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + alertHint.getText()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                // Clicks on other views return without dismissing the dialog.
                default:
                    return;
            }
            mAlertDialog.dismiss();
        }
    };
}

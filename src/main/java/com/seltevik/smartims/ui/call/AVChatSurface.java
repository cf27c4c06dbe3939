package com.seltevik.smartims.ui.call;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevik.smartims.util.DensityUtils;

/**
 * 通话画面。Puts the call's two video areas into the call screen's root: the large one behind
 * the screen's own views shows the other side, the small one in the top right corner the local
 * camera. No renderer draws into them here; each one is labelled with the stream it carries.
 */
public class AVChatSurface {

    private static final String TAG = AVChatSurface.class.getSimpleName();

    private final Context mContext;
    private final AVChatUI mAVChatUI;
    private final ViewGroup mRootView;

    private FrameLayout mLargeView;
    private TextView mLargeLabel;
    private FrameLayout mSmallView;
    private boolean mLocalVideoOff = false;

    public AVChatSurface(Context context, AVChatUI avChatUI, View rootView) {
        mContext = context;
        mAVChatUI = avChatUI;
        mRootView = rootView instanceof ViewGroup ? (ViewGroup) rootView : null;
    }

    /**
     * The other side's video fills the screen; the local preview goes small on top of it.
     */
    public void initLargeSurfaceView(String account) {
        if (mRootView == null) {
            return;
        }
        if (mLargeView == null) {
            mLargeView = newSurface(Color.parseColor("#222222"));
            mLargeLabel = (TextView) mLargeView.getChildAt(0);
            mRootView.addView(mLargeView, 0, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mLargeLabel.setText(account == null ? "对方画面" : "对方画面 " + account);
        mLargeView.setVisibility(View.VISIBLE);
        initSmallSurfaceView();
    }

    private void initSmallSurfaceView() {
        if (mSmallView == null) {
            mSmallView = newSurface(Color.parseColor("#555555"));
            ((TextView) mSmallView.getChildAt(0)).setText("本地画面");
            int margin = DensityUtils.dp2px(mContext, 16);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(mContext, 90), DensityUtils.dp2px(mContext, 120));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(margin, margin, margin, margin);
            mRootView.addView(mSmallView, params);
        }
        mSmallView.setVisibility(mLocalVideoOff ? View.GONE : View.VISIBLE);
    }

    public void localVideoOff() {
        mLocalVideoOff = true;
        if (mSmallView != null) {
            mSmallView.setVisibility(View.GONE);
        }
    }

    public void localVideoOn() {
        mLocalVideoOff = false;
        if (mSmallView != null) {
            mSmallView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The call is over: both video areas leave the screen.
     */
    public void closeSession(int exitCode) {
        Log.d(TAG, "closeSession " + AVChatExitCode.getExitString(exitCode));
        if (mRootView != null) {
            if (mLargeView != null) {
                mRootView.removeView(mLargeView);
            }
            if (mSmallView != null) {
                mRootView.removeView(mSmallView);
            }
        }
        mLargeView = null;
        mLargeLabel = null;
        mSmallView = null;
        mLocalVideoOff = false;
    }

    private FrameLayout newSurface(int color) {
        FrameLayout surface = new FrameLayout(mContext);
        surface.setBackgroundColor(color);
        TextView label = new TextView(mContext);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        surface.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return surface;
    }
}

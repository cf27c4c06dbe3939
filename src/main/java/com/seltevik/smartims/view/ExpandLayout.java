/*
 * A RelativeLayout that animates its own layout height between a collapsed height (MIN_HEIGHT dp)
 * and an open height worked out from the screen size, and swaps its background when either end is
 * reached. initView marks the view as expanded and posts a task that fixes the open height in
 * pixels. It then recomputes the shared static MAX_HEIGHT from the display. toggleExpand, collapse
 * and expand first set mIsExpand and then call animateToggle, which reads that flag to choose the
 * direction. animateToggle depends on mViewHeight having been set by the posted task.
 */
package com.seltevik.smartims.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.seltevik.smartims.R;
import com.seltevik.smartims.util.DensityUtils;

/**
 * 可展开/收起的title布局组件
 */

public class ExpandLayout extends RelativeLayout {

    /**
     * Open height in dp. It is static and not final, so each instance's initView overwrites it for
     * every ExpandLayout.
     */
    private static int MAX_HEIGHT = 530;
    /**
     * Collapsed height in dp; animateToggle converts it to pixels.
     */
    private static final int MIN_HEIGHT = 190;

    private View mLayoutView;

    private long mAnimationDuration;

    private boolean mIsExpand;

    /**
     * Open height in pixels. It stays 0 until the task posted by setViewDimensions runs.
     */
    private int mViewHeight;

    public ExpandLayout(Context context) {
        this(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mLayoutView = this;
        mIsExpand = true;
        mAnimationDuration = 300;
        // The posted runnable runs later on the UI thread, after the MAX_HEIGHT computation below,
        // so it converts the recomputed value.
        setViewDimensions();
        Context context = getContext();
        if(context instanceof Activity){
            Activity activity = (Activity)context;
            WindowManager wm = activity.getWindowManager();
            Display disp = wm.getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);
            int screenHeight = DensityUtils.getRealScreenHeight(activity);
            Log.d("Expand","height = "+size.y+",screen heightPixels = "+screenHeight);
            // Height in px that getRealScreenHeight reports beyond the display size, converted to dp
            // next.
            int diffHeight = screenHeight-size.y;
            diffHeight = px2dp(diffHeight);
            // Example: with no extra height (diff 0) and a 1334 px display at density 2, which is
            // 667 dp, this gives 575, and the scaling below keeps it at 575; with a 48 px diff (24
            // dp) it gives 551 before scaling.
            MAX_HEIGHT = 575-diffHeight;
            MAX_HEIGHT =  (int)((MAX_HEIGHT/667f)*px2dp(size.y));

        }else{
            // Without an Activity, the open height is a fixed fraction of the full pixel height,
            // converted to dp.
            MAX_HEIGHT = px2dp(getResources().getDisplayMetrics().heightPixels * 0.86206895f);
        }


    }

    private float dp2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue,getContext().getResources().getDisplayMetrics());
    }

    /**
     * Rounds to the nearest dp, e.g. 3 px at density 2 gives (int)(1.5 + 0.5) = 2.
     */
    private int px2dp(float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Passing true only records the state. Passing false plays the collapse almost instantly: 5 ms
     * of delay, then 5 ms of animation.
     */
    public void initExpand(boolean isExpand) {
        mIsExpand = isExpand;
        if (!isExpand) {
            animateToggle(10);
        }
    }

    public void setAnimationDuration(long duration) {
        mAnimationDuration = duration;
    }

    private void setViewDimensions() {
        mLayoutView.post(new Runnable() {
            @Override
            public void run() {
                // The guard keeps the first computed value, so a later run cannot overwrite it.
                if (mViewHeight <= 0)
                    mViewHeight = (int) dp2px(MAX_HEIGHT);
            }
        });
    }

    /**
     * Requires layout params to already exist, i.e. the view has a parent or params were set.
     */
    private static void setViewHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }


    private void animateToggle(long duration) {
        final float minHeight = dp2px(MIN_HEIGHT);
        // The open end is mViewHeight, the open height in whole pixels, which the expand
        // animation ends on exactly.
        final float maxHeight = mViewHeight;
        ValueAnimator valueAnimator;
        if (mIsExpand)
            valueAnimator = ValueAnimator.ofFloat(minHeight, mViewHeight);
        else
            valueAnimator = ValueAnimator.ofFloat(mViewHeight, minHeight);

        // The duration is split in half, e.g. 300 ms waits 150 ms and then animates for 150 ms.
        valueAnimator.setDuration(duration / 2);  //动画时长
        valueAnimator.setStartDelay(duration / 2);  //延迟播放
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float height = (float) animation.getAnimatedValue();
                setViewHeight(mLayoutView, (int) height);
                // The background changes only when the value exactly equals an end value: white at
                // the collapsed height, the drawable at the open height. Frames in between keep
                // whichever background was set last.
                if (height == minHeight) {
                    mLayoutView.setBackground(getContext().getResources().getDrawable(R.color.white));
                } else if (height == maxHeight) {
                    mLayoutView.setBackground(getContext().getResources().getDrawable(R.drawable.mine_content_style));
                }
            }
        });
        valueAnimator.start();
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    /**
     * Sets the state first, because animateToggle reads mIsExpand to pick the direction.
     */
    public void collapse() {
        mIsExpand = false;
        animateToggle(mAnimationDuration);
    }

    /**
     * Private, so it is reachable only through toggleExpand.
     */
    private void expand() {
        mIsExpand = true;
        animateToggle(mAnimationDuration);
    }

    //切换展开/关闭状态
    public void toggleExpand() {
        if (mIsExpand) {
            collapse();
        } else {
            expand();
        }
    }
}

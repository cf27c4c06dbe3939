/*
 * Makes a ViewPager loop endlessly over a BannerAdapter's items and advance itself on a timer.
 * setAdapter wraps the BannerAdapter in an inner PagerAdapter that reports Integer.MAX_VALUE
 * pages, folds each position onto an item and reuses views that destroyItem removed. A Handler
 * message moves one page forward and posts itself again. startScroll and stopScroll add and remove
 * that message, and application lifecycle callbacks call them when the hosting activity resumes or
 * pauses. Reflection replaces ViewPager's scroller with one of fixed duration, so every page
 * change animates at the same speed.
 */
package com.seltevik.smartims.common.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.seltevik.smartims.adapter.BannerAdapter;
import com.seltevik.smartims.base.DefaultActivityLifecycleCallbacks;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义ViewPager，实现无限自动轮播
 *
 */
public class BannerViewPager extends ViewPager {

	private final static int MSG_ON_SCROLL = 1;
	private final static int DEFAULT_INTERVAL = 3000;
	/**
	 * Interval last given to startScroll; 0 means DEFAULT_INTERVAL is used.
	 */
	private int mInterval;

	private BannerScroller mBannerScroller;

	private Activity mActivity;

	public BannerViewPager(Context context) {
		this(context, null);
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity; any other context throws ClassCastException here.
		mActivity = (Activity) context;

		try {
			// If the private field cannot be found or set, the exception is printed,
			// mBannerScroller may stay null, and the pager keeps its own scroller.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			mBannerScroller = new BannerScroller(context);
			mScroller.set(BannerViewPager.this, mBannerScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mConvertViews = new ArrayList<>();
	}


	private List<View> mConvertViews;

	/**
	 * Returns the first cached view that has no parent, meaning destroyItem removed it and it is
	 * not in use; null tells the adapter to inflate a new one.
	 */
	public View getConvertView() {
		for (int i = 0; i < mConvertViews.size(); i++) {
			if (null == mConvertViews.get(i).getParent()) {
				return mConvertViews.get(i);
			}
		}
		return null;
	}


	private BannerAdapter mBannerAdapter;
	public void setAdapter(BannerAdapter adapter) {
		mBannerAdapter = adapter;
		super.setAdapter(new BannerPagerAdapter());
		// The pager scrolls only while its activity is in the foreground; onDetachedFromWindow
		// unregisters this, and a second setAdapter does not register it twice.
		mActivity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
		mActivity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
	}

	private class BannerPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			//实现无限轮播的核心
			// With no item there is no page, so instantiateItem never folds a position by zero.
			return mBannerAdapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
    //mBannerAdapter.getView 获得每个轮播项的View
			View view = mBannerAdapter.getView(position % mBannerAdapter.getCount(), getConvertView());
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
			// Kept in the cache for getConvertView to hand back to a later instantiateItem.
			mConvertViews.add(view);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {			//拦截点击事件

		if (mBannerAdapter == null) {
			return false;
		}

		// With one item or none the pager never takes a gesture for paging, so touches go to its
		// children.
		if (mBannerAdapter.getCount() <= 1) {
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

	public void startScroll(int interval) {
		// One item or none never auto-scrolls.
		if (mBannerAdapter.getCount() <= 1) {
			return;
		}

		// Clearing first keeps at most one pending advance, so repeated calls do not speed the
		// banner up.
		mHandler.removeMessages(MSG_ON_SCROLL);
		mInterval = interval;
		mHandler.sendEmptyMessageDelayed(MSG_ON_SCROLL, mInterval != 0 ? mInterval : DEFAULT_INTERVAL);
	}

	public void startScroll() {
		startScroll(mInterval);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The handler stays, so a pager attached again can still start and stop its scroll.
		stopScroll();
		mActivity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
		super.onDetachedFromWindow();
	}

	public void stopScroll() {
		mHandler.removeMessages(MSG_ON_SCROLL);
	}

	private Handler mHandler = new Handler() {         				//定时自动轮播
		@Override
		public void handleMessage(Message msg) {					//捕获消息
			if (msg.what == MSG_ON_SCROLL) {
				// Moves one page forward with animation, then posts the next advance after the
				// same interval.
				setCurrentItem(getCurrentItem() + 1);						//getCurrentItem获得从0开始的当前展示是第几项图片
				startScroll(mInterval);
			}
		}
	};

	public void setScrollDuration(int duration) {					//设置滑动持续时间
		mBannerScroller.setScrollerDuration(duration);
	}

	private class BannerScroller extends Scroller {

		/**
		 * Milliseconds; 850 unless setScrollDuration changes it.
		 */
		private int mScrollerDuration = 850;           				//滑动持续时间

		public BannerScroller(Context context) {
			super(context);
		}

		/**
		 * @param interpolator the Interpolator used for animation
		 */
		public BannerScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		/**
		 * @param interpolator     the Interpolator used for animation
		 * @param flywheel         flywheel flag passed on to Scroller
		 */
		public BannerScroller(Context context, Interpolator interpolator, boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		public void setScrollerDuration(int duration) {				//设置滑动持续时间
			mScrollerDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The duration ViewPager asks for is ignored, so swipes settling and timed advances
			// all take mScrollerDuration.
			super.startScroll(startX, startY, dx, dy, mScrollerDuration);
		}
	}

	private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new DefaultActivityLifecycleCallbacks() {

		@Override
		public void onActivityResumed(Activity activity) {
			super.onActivityResumed(activity);
			// The callbacks receive every activity in the application, so only the pager's own
			// activity starts or stops it.
			if (mActivity == activity) {
				startScroll();
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			super.onActivityPaused(activity);
			if (mActivity == activity) {
				stopScroll();
			}
		}
	};
}

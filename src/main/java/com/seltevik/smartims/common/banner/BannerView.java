/*
 * Builds a banner out of the inflated ui_banner_layout: a self-scrolling BannerViewPager, a
 * description TextView and a row of DotIndicatorView dots. Styled attributes read at construction
 * set the dot drawables, their size, spacing and gravity, the strip colour and an optional
 * width-to-height ratio. setAdapter hands the adapter to the pager, rebuilds the dots, and adds a
 * page listener. That listener moves the focused dot and text on each page change, and restarts or
 * stops the pager's timer as the user lets go or drags. setAdapter must come before startScroll,
 * since the pager's startScroll reads the adapter's count.
 */
package com.seltevik.smartims.common.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevik.smartims.R;
import com.seltevik.smartims.adapter.BannerAdapter;

/**
 * Banner view with an auto-scrolling pager, a description text and a dot indicator.
 *
 */
public class BannerView extends RelativeLayout {

	private static final String TAG = "BannerView";

	/**
	 * Kept so initDotIndicator can create dot views after construction.
	 */
	private Context mContext;

	private BannerViewPager mBannerViewPager;
	private TextView mBannerDescTv;
	private LinearLayout mDotContainerView;
	private BannerAdapter mAdapter;

	private Drawable mDotNormalDrawable;
	private Drawable mDotFocusDrawable;
	/**
	 * Starts in dp and is replaced by pixels in initAttributes: 2 dp at density 3 becomes 6 px.
	 */
	private int mDotDistance = 2;
	private int mDotSize = 5;
	
	/**
	 * Zero, the default, means no ratio; both proportions must be nonzero before onMeasure or
	 * setAdapter derive the height.
	 */
	private float mWidthProportion;
	private float mHeightProportion;
	
	private int mIndicatorBgColor = Color.TRANSPARENT;

	// -1 左对齐，1 右对齐，其他居中
	private int mDotGravity = 0;

	/**
	 * Index of the focused dot, from 0 to count - 1; pageSelected unfocuses this dot before
	 * focusing the new one.
	 */
	private int mCurrentPos = 0;

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mContext = context;
		//从ui_banner_layout中获取布局内容
		inflate(context, R.layout.ui_banner_layout, this);

		// Runs after inflate, because initView's findViewById needs the inflated children, and
		// initView runs after initAttributes because it reads mIndicatorBgColor.
		initAttributes(context, attrs, defStyleAttr);
		initView();
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		//获取属性样式组
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerView, defStyleAttr, 0);
		// Each attribute absent from the XML falls back to the field's current value, so the
		// defaults declared above hold.
		mDotNormalDrawable = typedArray.getDrawable(R.styleable.BannerView_app_indicator_unfocus);
		mDotFocusDrawable =  typedArray.getDrawable(R.styleable.BannerView_app_indicator_focus);
		mDotDistance = typedArray.getDimensionPixelSize(R.styleable.BannerView_app_indicator_distance, dp2px(mDotDistance));
		mDotSize = typedArray.getDimensionPixelSize(R.styleable.BannerView_app_indicator_size, dp2px(mDotSize));
		mDotGravity = typedArray.getInt(R.styleable.BannerView_app_indicator_gravity, mDotGravity);
		mWidthProportion = typedArray.getFloat(R.styleable.BannerView_app_image_width_proportion, mWidthProportion);
		mHeightProportion = typedArray.getFloat(R.styleable.BannerView_app_image_height_proportion, mHeightProportion);
		mIndicatorBgColor = typedArray.getColor(R.styleable.BannerView_app_indicator_bg_color, mIndicatorBgColor);
		typedArray.recycle();

		if (mDotNormalDrawable == null) {         //未选中时默认指示点的样式
			mDotNormalDrawable = new ColorDrawable(Color.DKGRAY);
		}

		if (mDotFocusDrawable == null) {		//选中时默认指示点的样式
			mDotFocusDrawable = new ColorDrawable(Color.WHITE);
		}
	}

	private void initView() {
		mBannerViewPager = (BannerViewPager) findViewById(R.id.banner_vp);
		mBannerDescTv = (TextView) findViewById(R.id.ad_desc_tv);
		mDotContainerView = (LinearLayout) findViewById(R.id.dot_container_ll);
		findViewById(R.id.indicator_root_view).setBackgroundColor(mIndicatorBgColor);   //指示条背景色
		
	}

	public void setAdapter(BannerAdapter adapter) {
		mAdapter = adapter;
		// A new adapter starts at its first page, whose dot initDotIndicator focuses, and shows
		// that page's text; pageSelected only runs when the page changes.
		mCurrentPos = 0;
		mBannerViewPager.setAdapter(mAdapter);
		initDotIndicator();
		mBannerDescTv.setText(mAdapter.getCount() > 0 ? mAdapter.getAdDesc(0) : "");
		mBannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Going idle re-arms the timer with the last interval; dragging cancels the
				// pending advance so the timer does not move the page under the user's finger.
				switch (state) {
					case ViewPager.SCROLL_STATE_IDLE:
						mBannerViewPager.startScroll();
						break;
					case ViewPager.SCROLL_STATE_DRAGGING:
						mBannerViewPager.stopScroll();
						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Pager positions run towards Integer.MAX_VALUE and are folded onto items:
				// position 7 with 3 items gives dot 1.
				pageSelected(position % mAdapter.getCount());
			}
		});
		Log.d(TAG, "mWidthProportion" + "=" + mWidthProportion);
		if(mWidthProportion == 0 || mHeightProportion == 0){
			return;
		}
		
		// Before the first layout pass the measured width is 0, and then only onMeasure applies
		// the ratio.
		int measuredWidth = getMeasuredWidth();
		if(measuredWidth > 0){
			getLayoutParams().height = (int)(measuredWidth * mHeightProportion / mWidthProportion);
		}
		Log.d(TAG, "height" + "=" + getLayoutParams().height);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int width = MeasureSpec.getSize(widthMeasureSpec);
	    
	    
	    // The height follows the width by the aspect ratio: width 1080 with width proportion 16
	    // and height proportion 9 gives 607. The children are measured to that height; without a
	    // ratio the layout measures as the spec asks (wrap_content: to its content).
	    if(width > 0 && mWidthProportion != 0 && mHeightProportion != 0){
	    	int height = (int)(width * mHeightProportion / mWidthProportion);
	    	heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
	    }
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	}

	private void pageSelected(int position) {
		// With one item or none, initDotIndicator builds no dots, so there are no children to
		// switch.
		if (mAdapter.getCount() <= 1) {
			return;
		}


		((DotIndicatorView) mDotContainerView.getChildAt(mCurrentPos)).setDrawable(mDotNormalDrawable);
		((DotIndicatorView) mDotContainerView.getChildAt(position)).setDrawable(mDotFocusDrawable);

		mCurrentPos = position % mAdapter.getCount();
		// Text follows the same folded index as the dot.
		mBannerDescTv.setText(mAdapter.getAdDesc(mCurrentPos));
		
	}

	private void initDotIndicator() {
		// Old dots are cleared so that calling setAdapter again does not add a second row, nor
		// leave the old row for an adapter of one item or none.
		mDotContainerView.removeAllViews();
		int count = mAdapter.getCount();
		if (count <= 1) {
			return;
		}

		// Gravity is read here, so setDotGravity affects only the dots built by a later
		// setAdapter.
		mDotContainerView.setGravity(getDotGravity());
		for (int i = 0; i < count; i++) {
			DotIndicatorView dotIndicatorView = new DotIndicatorView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mDotSize, mDotSize);
			// Margins on both sides make the gap between two dots twice mDotDistance: 6 px gives
			// 12 px.
			layoutParams.leftMargin = layoutParams.rightMargin = mDotDistance;
			dotIndicatorView.setLayoutParams(layoutParams);
			// The first dot starts focused, matching mCurrentPos 0 and the pager's first page.
			if (i == 0) {
				dotIndicatorView.setDrawable(mDotFocusDrawable);
			} else {
				dotIndicatorView.setDrawable(mDotNormalDrawable);
			}
			mDotContainerView.addView(dotIndicatorView);
		}
	}

	private int getDotGravity() {
		// -1 gives LEFT, 1 gives RIGHT, and 0 or any other value leaves CENTER.
		int gravity = Gravity.CENTER;
		switch (mDotGravity) {
			case -1:
				gravity =  Gravity.LEFT;
				break;
			case 1:
				gravity =  Gravity.RIGHT;
				break;
		}
		return gravity;
	}

	private int dp2px(int dp) {
		// The cast truncates: 5 dp at density 1.5 is 7.5 and becomes 7 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setScrollDuration(int duration) {
		mBannerViewPager.setScrollDuration(duration);
	}

	/**
	 * Interval in milliseconds; 0 makes the pager use its default of 3000.
	 */
	public void startScroll(int interval) {
		mBannerViewPager.startScroll(interval);
	}

	public void setDotGravity(int gravity) {
		mDotGravity = gravity;
	}

	/**
	 * Dots already on screen keep their drawable until pageSelected or the next setAdapter sets it
	 * again.
	 */
	public void setIndicatorDrawable(Drawable focus, Drawable unFocus) {
		mDotFocusDrawable = focus;
		mDotNormalDrawable = unFocus;
	}
}

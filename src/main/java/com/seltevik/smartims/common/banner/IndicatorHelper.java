/*
 * Fills a LinearLayout, found in the activity by id, with one DotIndicatorView per item and
 * highlights one at a time. The constructor builds the dots and selects the first. The caller then
 * calls setSelected with the current index, and each dot's background is set to the focus or
 * normal resource.
 */
package com.seltevik.smartims.common.banner;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 轮播图的元素指示器，一般结合存放轮播图的ViewPager来使用，实现元素高亮显示
 *
 */
public class IndicatorHelper {

	private Activity mActivity;
	private View[] mIndicators;
	private int mNormalResId, mFocusResId;

	private int mCount;
	private int mContainerId;

	/**
	 * The width of the dot is wrapped to the content,
	 * and the height matches the parent
	 */
	private int mDotWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

	private int mDotHeight = LinearLayout.LayoutParams.MATCH_PARENT;

	public IndicatorHelper(Activity activity, int count, int normalResId, int focusResId, int containerId) {
		this.mActivity = activity;

		this.mCount = count;
		this.mNormalResId = normalResId;
		this.mFocusResId = focusResId;
		this.mContainerId = containerId;

		initDots();
	}

	private void initDots() {
		LinearLayout layout = (LinearLayout) mActivity.findViewById(mContainerId);
		// Width 0 with weight 1 splits the row evenly: 5 dots in a 300 px container get 60 px
		// each. All dots share this one params object.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, mDotHeight);
		params.weight = 1;
		mIndicators = new DotIndicatorView[mCount];
		for (int i = 0; i < mCount; i++) {
			DotIndicatorView dotView = new DotIndicatorView(mActivity);
			dotView.setLayoutParams(params);
			mIndicators[i] = dotView;
			layout.addView(dotView);
		}
		setSelected(0);
	}

	private int dip2px(float dpValue) {
		final float scale = mActivity.getResources().getDisplayMetrics().density;
		// Rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * An index outside 0 to count - 1 leaves every dot on the normal resource.
	 */
	public void setSelected(int index){
		for(int i = 0; i < mIndicators.length; i++){
			if(index == i) {
				mIndicators[i].setBackgroundResource(mFocusResId);
			}else{
				mIndicators[i].setBackgroundResource(mNormalResId);
			}
		}
	}
}

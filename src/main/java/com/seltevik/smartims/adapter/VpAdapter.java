/*
 * Pages a fixed list of ImageViews. Each position shows that list's own view instance, which is
 * added to the container when the page is created and removed when it is destroyed.
 */
package com.seltevik.smartims.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 引导页ViewPager适配器：one page per given view.
 */
public class VpAdapter extends PagerAdapter {

    private ArrayList<ImageView> mViews;

    public VpAdapter(ArrayList<ImageView> views) {
        mViews = views == null ? new ArrayList<ImageView>() : views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

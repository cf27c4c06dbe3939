/*
 * Title bar for H5 pages. The Builder collects parameters into P, and build() wraps them in a
 * ZlpTitleBar. That bar inflates h5_title_bar and, in applyView, copies the left click listener
 * and the left, right and title texts onto its three TextViews.
 */
package com.seltevik.smartims.common.web.navigation;

import android.content.Context;
import android.view.ViewGroup;

import com.seltevik.framelibrary.navigationbar.DefaultNavigationBar;
import com.seltevik.smartims.R;

public class ZlpTitleBar extends DefaultNavigationBar{

    public ZlpTitleBar(DefaultNavigationBar.Builder.DefaultNavigationParams params){
        super(params);
    }

    @Override
    public void applyView(){
        setOnClickListener(R.id.h5_title_left_tv,getParams().mLeftOnClickListener);
        setText(R.id.h5_title_left_tv,getParams().mLeftText);
        setText(R.id.h5_title_right_tv,getParams().mRightText);
        setText(R.id.h5_title_tv,getParams().mTitle);
    }

    @Override
    public int bindLayoutId(){
        return R.layout.h5_title_bar;
    }

    public static class Builder extends DefaultNavigationBar.Builder{

        public Builder(Context context,ViewGroup parent){
            super(context,parent);
        }

        @Override
        public DefaultNavigationBar build(){

            return new ZlpTitleBar(P);
        }
    }
}

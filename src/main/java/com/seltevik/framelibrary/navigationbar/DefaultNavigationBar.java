/*
 * Builds the default title bar. Builder setters write into one DefaultNavigationParams, build()
 * passes it to a new DefaultNavigationBar, and applyView copies those params onto the views of
 * ui_default_navigation_bar by id. Only the title and the left click listener have Builder
 * setters; the left and right texts are public fields on the params.
 */
package com.seltevik.framelibrary.navigationbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.seltevik.baselibrary.navigationbar.AbsNavigationBar;
import com.seltevik.framelibrary.R;

/**
 * The default title bar: a left view (id back) taking the left text and listener, a title and a
 * right text.
 */
public class DefaultNavigationBar extends AbsNavigationBar<DefaultNavigationBar.Builder.DefaultNavigationParams> {

    public DefaultNavigationBar(Builder.DefaultNavigationParams params) {
        super(params);
    }

    @Override
    public int bindLayoutId() {
        return R.layout.ui_default_navigation_bar;
    }

    @Override
    public void applyView() {
        // The view with id back gets both the left text and the left listener, so tapping that
        // text runs mLeftOnClickListener.
        setText(R.id.back, getParams().mLeftText);
        setOnClickListener(R.id.back, getParams().mLeftOnClickListener);
        setText(R.id.nav_title_tv, getParams().mTitle);
        setText(R.id.nav_right_tv, getParams().mRightText);
    }

    public static class Builder extends AbsNavigationBar.Builder {

        protected DefaultNavigationParams P;

        public Builder(Context context) {
            this(context, null);
        }

        public Builder(Context context, ViewGroup parent) {
            // P is made once here, and build() passes this same P to every bar it creates.
            P = new DefaultNavigationParams(context, parent);
        }

        public Builder setTitle(String title) {
            P.mTitle = title;
            return this;
        }

        public Builder setLeftClickListener(View.OnClickListener listener) {
            P.mLeftOnClickListener = listener;
            return this;
        }

        @Override
        public DefaultNavigationBar build() {
            return new DefaultNavigationBar(P);
        }

        public static class DefaultNavigationParams extends AbsNavigationBar.Builder.AbsNavigationParams {
            public String mTitle;
            public String mLeftText;
            public String mRightText;
            public View.OnClickListener mLeftOnClickListener;

            public DefaultNavigationParams(Context context, ViewGroup parent) {
                super(context, parent);
            }
        }
    }
}

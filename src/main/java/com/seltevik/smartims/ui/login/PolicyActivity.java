/*
 * Shows the user-agreement page through BaseH5Activity, with the activity_policy layout and a
 * titled navigation bar whose left-button clicks go to onClick. The H5 hooks for data, view,
 * title, refresh and JS callbacks are empty, so events from the page change nothing here.
 */
package com.seltevik.smartims.ui.login;

import android.view.View;

import com.seltevik.framelibrary.navigationbar.DefaultNavigationBar;
import com.seltevik.smartims.R;
import com.seltevik.smartims.common.ReturnMap;
import com.seltevik.smartims.common.web.h5.BaseH5Activity;

/**
 * 用户协议
 */
public class PolicyActivity extends BaseH5Activity implements View.OnClickListener {
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_policy);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("用户协议")
                .setLeftClickListener(this)
                .build();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void addTitle(String title) {

    }

    @Override
    protected void doRefresh() {

    }

    @Override
    protected void jsCallback(String functionName, ReturnMap param) {

    }

    @Override
    public void onClick(View view) {
        // Only a click on the view with id back finishes the screen; clicks from any other view
        // are ignored.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}

/*
 * Weex screen that renders the part of its "url" extra after weex= and uses the resulting root
 * view as its content.
 */
package com.seltevik.smartims.common.web.weex;

import android.os.Bundle;
import android.view.View;

public class NewPageActivity extends BaseWeexActivity {

    private final static String TAG = "NewPageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, which calls refresh() right away.
        mUrl = getIntent().getStringExtra("url");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void doRefresh() {
        refresh(mUrl.split("weex=")[1]);
    }

    @Override
    public void onViewCreated(View view) {
        setContentView(view);
    }
}

/*
 * Shows the page named by the url extra in a WebView and registers itself as appInterface for page
 * scripts. It answers those scripts by loading a javascript: URL that calls the page's named
 * callback with the ReturnMap as JSON. doRefresh reloads the same url, and the page title fills
 * the title bar only while it is still empty.
 */
package com.seltevik.smartims.common.web.h5;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltevik.baselibrary.ioc.FindById;
import com.seltevik.smartims.R;
import com.seltevik.smartims.common.ReturnMap;

public class H5Activity extends BaseH5Activity {
    private static final String TAG = "H5Activity";

    @FindById(R.id.h5_webview)
    private WebView mWebView;
    private String mUrl;

    @FindById(R.id.h5_title_left_tv)
    private TextView mH5ReturnTv;
    @FindById(R.id.h5_title_tv)
    private TextView mH5TitleTv;



    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_h5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate runs, so mUrl is already set for any hook the base class
        // calls during it.
        mUrl = getIntent().getStringExtra("url");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "mUrl=" + mUrl);
        mH5ReturnTv.setOnClickListener(this);
    }

    @Override
    protected void doRefresh() {
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void jsCallback(String js, final ReturnMap returnMap) {
        final String callbackName = getCallbackName(js);
        // loadUrl has to run on the UI thread, but jsCallback is often reached from the WebView's
        // script thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String json = gson.toJson(returnMap);
                // With a callback name of cb and a map that serializes to {}, this builds
                // javascript:cb({}), which calls cb in the page with the JSON object.
                final String url = "javascript:" + callbackName + "("+ json +")";
                Log.d(TAG, "url = " + url);
                mWebView.loadUrl(url);
            }
        });
    }

    @Override
    protected void initData() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);

        mWebView.setWebViewClient(mWebViewClientBase);
        mWebView.setWebChromeClient(mWebChromeClientBase);
        mWebView.loadUrl(mUrl);
        // Page scripts reach the @JavascriptInterface methods of this activity as
        // appInterface.methodName(jsonString).
        mWebView.addJavascriptInterface(this ,"appInterface");//向javascript:属性中添加对象
    }

    @Override
    protected void addTitle(String title) {
        // The page title is used only while the title view is empty, so a title already set, for
        // example by setNavigationTitle, is kept.
        if (mH5TitleTv.getText().toString().isEmpty()) {
            mH5TitleTv.setText(title);
        }
    }

}

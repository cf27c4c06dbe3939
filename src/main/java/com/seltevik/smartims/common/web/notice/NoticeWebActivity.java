/*
 * Shows a notice page in a WebView. onCreate takes the address from the "url" extra, falling back
 * to the value in mUrl, enables JavaScript, wide viewport and zoom, and starts loading. Links
 * clicked inside the page stay in the same WebView, and a progress bar tracks loading and hides at
 * 100. Both the on-screen back text and the device back key walk WebView history before leaving
 * the activity.
 */
package com.seltevik.smartims.common.web.notice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.seltevik.smartims.R;

/**
 * 公告H5
 */
public class NoticeWebActivity extends Activity {
    private static final String TAG = "NoticeWebActivity";
    private WebView webView;
    private TextView mBackTv;
    // 进度条
    private ProgressBar mLoadingProgress;
    //注意有的网页有https的需求，则请添加https
    private String mUrl = "http://baidu.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_notic_web);

        String newUrl = getIntent().getStringExtra("url");
        // An empty or missing extra keeps the default address.
        if (!StringUtils.isEmpty(newUrl)) mUrl = newUrl;

        mBackTv = (TextView) findViewById(R.id.back);
        webView = (WebView) findViewById(R.id.webView1);
        mBackTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back goes one page back in history; with no history left it closes the activity.
                if (webView != null) {
                    if (webView.canGoBack()) webView.goBack();
                    else NoticeWebActivity.this.finish();
                }
            }
        });

        mLoadingProgress = (ProgressBar) findViewById(R.id.progressBarLoading);
        // 进度条最大100
        mLoadingProgress.setMax(100);
        WebSettings ws = webView.getSettings();
        //自适应屏幕
        ws.setUseWideViewPort(true);
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setWebChromeClient(new WebChromeClientProgress());
        webView.loadUrl(mUrl);
        // Returning true after loading the url here keeps every link inside this WebView instead
        // of passing it to another app, and a fresh progress client is installed for the new page.
        WebViewClient webClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                webView.setWebChromeClient(new WebChromeClientProgress());
                return true;
            }

        };
        webView.setWebViewClient(webClient);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击设备返回键返回上一个页面
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 设置webView里面进度条的变化
    private class WebChromeClientProgress extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mLoadingProgress != null) {
                Log.d(TAG, "onProgressChanged=" + newProgress);
                mLoadingProgress.setProgress(newProgress);
                // Progress runs from 0 to 100 to match setMax above, so 100 means the page has
                // finished.
                if (newProgress == 100) mLoadingProgress.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

    }
}

/*
 * Base for WebView pages that lets page scripts call into the app. Each @JavascriptInterface
 * method takes one JSON string from the page, hands the relevant part to a WebUtil operation, and
 * replies through jsCallback, which subclasses implement. That string is both request and reply
 * address: getCallbackName reads its callback field and getCallbackData its data field. The nested
 * WebViewClient and WebChromeClient are held in protected fields for subclasses to install. The
 * navigation-bar methods parse title and colour fields and update the title views on the UI
 * thread.
 */
package com.seltevik.smartims.common.web.h5;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.seltevik.smartims.R;
import com.seltevik.smartims.base.BaseWebActivity;
import com.seltevik.smartims.common.ReturnMap;
import com.seltevik.smartims.common.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseH5Activity extends BaseWebActivity {
    private static final String TAG = "BaseH5Activity";
    /**
     * One client of each kind is created per activity; subclasses attach them to their WebView.
     */
    protected WebViewClientBase mWebViewClientBase = new WebViewClientBase();
    protected WebChromeClientBase mWebChromeClientBase = new WebChromeClientBase();

    /**
     * js回调
     */
    protected abstract void jsCallback(String js, ReturnMap returnMap);

    /**
     * Every override here only calls super, so pages load with WebViewClient's default handling.
     */
    private class WebViewClientBase extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view,
                                    int errorCode,
                                    String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private class WebChromeClientBase extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) { //载入进度改变而触发
            // WebView reports progress from 0 to 100, and Activity.setProgress takes 0 to 10000,
            // so 50 percent becomes 5000.
            BaseH5Activity.this.setProgress(newProgress * 100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Handed to the subclass, which decides whether the page title replaces what the title
            // bar shows.
            addTitle(title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }


    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void getApptoken(final String callback) {//获取请求接口的userToken
        // Page scripts call these methods on the WebView's own thread, not the main thread. The
        // raw string is not parsed here; jsCallback later reads the callback name from it.
        Log.d(TAG, "getApptoken, callback=" + callback);
        new WebUtil().getAppToken(new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap returnMap) {
                jsCallback(callback, returnMap);
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void openUrl(final String callback) {
        Log.d(TAG, "openUrl, callback=" + callback);
        // Only the data field goes to WebUtil. If it is missing or the string is not JSON, WebUtil
        // gets an empty string, because getCallbackData falls back to one.
        new WebUtil().openUrl(getCallbackData(callback), new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap returnMap) {
                jsCallback(callback, returnMap);
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void close(final String callback) {
        // The page's string is not parsed here: WebUtil.close gets only a fixed label, and the
        // reply still goes to the page's callback.
        new WebUtil().close("close page", new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap returnMap) {
                jsCallback(callback, returnMap);
            }
        });
        Log.d(TAG, "close, callback=" + callback);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void upload(final String callback) {
        // This activity is passed along with the data field, so WebUtil gets both the page's
        // payload and the current activity.
        new WebUtil().upload(this, getCallbackData(callback), new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap returnMap) {
                jsCallback(callback, returnMap);
            }
        });
        Log.d(TAG, "upload, callback=" + callback);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void closeOthers(final String callback) {
        // Uses the same WebUtil.close path as close, differing only in the label; this method does
        // not call MyActivityManager itself.
        new WebUtil().close("close other page", new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap returnMap) {
                jsCallback(callback, returnMap);
            }
        });
        Log.d(TAG, "closeOthers, callback=" + callback);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void loading(final String callback) {
        // Sends status 102 and then replies with an empty ReturnMap; loadend does the same with
        // 101.
        new WebUtil().sendUploadStatus(102);
        // A null callback means there is nothing to read a callback name from, so no reply is
        // sent.
        if(callback != null) {
            jsCallback(callback, new ReturnMap());
        }
        Log.d(TAG, "loading, callback=" + callback);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void loadend(final String callback) {
        new WebUtil().sendUploadStatus(101);

        if(callback != null) {
            jsCallback(callback, new ReturnMap());
        }
        Log.d(TAG, "loadend, callback=" + callback);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void login(final String callback) {
        // The ReturnMap from WebUtil is dropped: in this shown code the page is answered with an
        // empty map, as logout and updateInfo also do.
        new WebUtil().login(new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap returnMap) {
                if (callback != null) {
                    jsCallback(callback, new ReturnMap());
                }
            }
        });
        Log.d(TAG, "login, callback=" + callback);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void logout(final String callback) {
        new WebUtil().logout(new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap returnMap) {
                if (callback != null) {

                    jsCallback(callback, new ReturnMap());
                }
            }
        });
        Log.d(TAG, "logout, callback=" + callback);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void updateInfo(final String callback) {
        new WebUtil().updateInfo(new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap returnMap) {
                if (callback != null) {
                    jsCallback(callback, new ReturnMap());
                }
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void setNavigationTitle(final String callback) {
        Log.d(TAG, "setNavigationTitle, callback=" + callback);
        // View changes have to run on the UI thread, because this method is entered on the
        // WebView's script thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = null;
                String color = null;
                try {
                    // Both title and color are required. A missing field, or a colour
                    // Color.parseColor cannot read, is caught and logged. With a valid title and a
                    // bad colour, the text is set but its colour stays unchanged.
                    title = (new JSONObject(callback)).getString("title");
                    color = (new JSONObject(callback)).getString("color");
                    TextView h5TitleTv = (TextView) findViewById(R.id.h5_title_tv);
                    h5TitleTv.setText(title);
                    h5TitleTv.setTextColor(Color.parseColor(color));
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void setNavigationRight(final String callback) {
        Log.d(TAG, "setNavigationRight, callback=" + callback);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = null;
                String color = null;
                try {
                    // Parsed the same way as in setNavigationTitle; a failure here also skips the
                    // reply below.
                    title = (new JSONObject(callback)).getString("title");
                    color = (new JSONObject(callback)).getString("color");

                    TextView h5TitleRightTv = (TextView) findViewById(R.id.h5_title_right_tv);
                    h5TitleRightTv.setText(title);
                    h5TitleRightTv.setTextColor(Color.parseColor(color));
                    h5TitleRightTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击右上角后
                        }
                    });
                    // The reply is sent only after the title and colour have been applied, so the
                    // page hears back only on success.
                    if (callback != null) {
                        jsCallback(callback, new ReturnMap());
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void setNavigationStyle(final String callback) {
        Log.d(TAG, "setNavigationStyle, callback=" + callback);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String textColor = null;
                String bgColor = null;
                try {
                    // textColor goes to both title texts and bgColor to the title bar root. If
                    // bgColor parses but textColor does not, the background changes while the text
                    // colours stay.
                    textColor = (new JSONObject(callback)).getString("textColor");
                    bgColor = (new JSONObject(callback)).getString("bgColor");
                    View titleRoot = findViewById(R.id.h5_title_root);
                    titleRoot.setBackgroundColor(Color.parseColor(bgColor));

                    TextView h5TitleRightTv = (TextView) findViewById(R.id.h5_title_right_tv);
                    h5TitleRightTv.setTextColor(Color.parseColor(textColor));

                    TextView h5TitleTv = (TextView) findViewById(R.id.h5_title_tv);
                    h5TitleTv.setTextColor(Color.parseColor(textColor));
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected abstract void addTitle(String title);

    /**
     * Returns an empty string when the callback field is missing or the string is not valid JSON.
     */
    protected String getCallbackName(String callback) {
        String callbackName = "";
        try {
            callbackName = (new JSONObject(callback)).getString("callback");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callbackName;
    }

    /**
     * Falls back to an empty string the same way, so WebUtil receives "" rather than null.
     */
    private String getCallbackData(String callback) {
        String data = "";
        try {
            data = (new JSONObject(callback)).getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}

/*
 * Base for screens rendered by Weex. onCreate creates a WXSDKInstance that reports to this
 * activity, then refreshes; subclasses render a bundle url through refresh(url), and the rendered
 * root view comes back through onViewCreated. Activity lifecycle calls are forwarded to the
 * instance. Each onResume schedules a viewappear event after 100 ms and, after 2000 ms, a fallback
 * to the H5 page if Weex produced no root component; onPause cancels both.
 */
package com.seltevik.smartims.common.web.weex;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.seltevik.smartims.base.BaseWebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 采用Weex技术
 */
public abstract class BaseWeexActivity extends BaseWebActivity implements IWXRenderListener {
    private static final String TAG = "BaseWeexActivity";
    protected WXSDKInstance mWXSDKInstance;



    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instance is created and registered before super.onCreate, so it is already set for
        // anything the base class runs there.
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(this);
        super.onCreate(savedInstanceState);
        Log.d(TAG,"SHJ onCreate");
        refresh();
    }
    /**
     * 刷新
     *
     * @param url
     */
    protected void refresh(String url) {
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        // The page name is fixed as WXSample, and the same url is also passed as bundleUrl in
        // options.
        mWXSDKInstance.renderByUrl("WXSample", url, options, null, WXRenderStrategy.APPEND_ONCE);
    }
    @Override
    protected abstract void doRefresh();

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // After the load timeout the view is only kept in mTempView; before it, the timer is reset
        // and the subclass receives the view.
        if (mIsLoadOvertime){//超时
            mTempView = view;
        }else {
            resetTimer();
            onViewCreated(view);
        }
    }

    protected abstract void onViewCreated(View view);

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }


    /**
     * 把标题栏和页面放入容器
     */
    protected void addTitle(){
        // Expects mParent to hold the title at index 0 and the page at index 1 after build(). They
        // are moved in that order into mContainerLl, which then becomes mParent's only child.
        mZlpTitleBar.build();
        View title = mParent.getChildAt(0);
        View webview = mParent.getChildAt(1);
        mParent.removeAllViews();
        mContainerLl.addView(title);//放置title
        mContainerLl.addView(webview);//放置具体页面
        mParent.addView(mContainerLl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume mUrl=" + mUrl);
        if(mWXSDKInstance != null){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWXSDKInstance.onActivityResume();
                    if(mWXSDKInstance.getRootComponent() == null){
                        // For a url like a?weex=b, the fallback opens a? as an H5 page.
                        Log.d(TAG, "mUrl.split(\"weex=\")[0]=" + mUrl.split("weex=")[0]);
                        //页面没有创建成功跳转到h5然后关闭当前页面
                        toWebPage(mUrl.split("weex=")[0]);
                        finish();
                    }
                }
            }, 2000);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String,Object> params = new HashMap<String, Object>();
                    // Time is in whole seconds, for example 12345 ms gives 12.
                    params.put("time", System.currentTimeMillis() / 1000);
                    mWXSDKInstance.fireGlobalEventCallback("viewappear", params);
                }
            }, 100);
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG,"KEYCODE_BACK");
            // onClose runs first, and the default back handling still follows.
            onClose();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending fallback and viewappear runnables so neither fires while paused;
        // onResume posts them again.
        mHandler.removeCallbacksAndMessages(null);
        if(mWXSDKInstance != null){
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mWXSDKInstance != null){
            mWXSDKInstance.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWXSDKInstance != null){
            mWXSDKInstance.onActivityDestroy();
        }
    }
}

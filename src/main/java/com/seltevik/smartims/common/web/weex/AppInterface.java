/*
 * Exposes native actions to Weex JavaScript as a WXModule. Each @JSMethod either acts directly or
 * gives a WebUtil a LocalHandleCallback that later forwards the resulting ReturnMap to the page's
 * JSCallback through doCallback. doCallback sends upload status 101 on every call; loading sends
 * 102 and loadend sends 101. Photo and picture results pass through checkPicture, which runs
 * WebUtil.check on success and otherwise answers with a failed BeanData. getApptoken and closeAll
 * are marked uiThread = false and run off the main thread.
 */
package com.seltevik.smartims.common.web.weex;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.seltevik.smartims.common.ReturnMap;
import com.seltevik.smartims.common.WebUtil;
import com.seltevik.smartims.common.detectauth.BeanData;
import com.seltevik.smartims.common.userinfo.UserInfoPresenter;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.util.ZlpLog;

import java.util.Map;

import org.json.JSONObject;

public class AppInterface extends WXModule{
    private static final String TAG = "AppInterface";
    /**
     * 上传文件的类型
     */
    private static enum UploadType{
        image("image"),
        ;
        private String name;
        private UploadType(String tagName){
            name = tagName;
        }
    }
    /**
     * 分发h5事件给原生
     *
     * @param type     事件类型
     * @param paramStr 参数
     */
    @JSMethod(uiThread = true)
    public void fireEvent(String type, String paramStr) {
        ZlpLog.d(TAG, "fireEvent");
        // A call with no event type is dropped silently.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            mWXSDKInstance.fireGlobalEventCallback(type, null);
        } else {
            // paramStr must be a JSON object. Gson turns it into a Map whose numbers come out as
            // Double, so {"n":3} reaches listeners as n=3.0, and malformed JSON throws.
            Gson gson = new Gson();
            Map<String, Object> params = gson.fromJson(paramStr, new TypeToken<Map<String, Object>>() {
            }.getType());
            mWXSDKInstance.fireGlobalEventCallback(type, params);
        }
    }

    /**
     * WebUtil.getAppToken answers through the callback, which passes the ReturnMap to JS only when
     * the page supplied a callback.
     */
    @JSMethod(uiThread = false)
    public void getApptoken(final JSCallback callback){
        ZlpLog.d(TAG,"getApptoken");
        WebUtil.LocalHandleCallback localHandleCallback = new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap map) {
                if (callback != null)doCallback(callback,map);
            }
        };
        WebUtil webUtil = new WebUtil();
        webUtil.getAppToken(localHandleCallback);
    }
    /**
     * 上传文件的方法
     */
    @JSMethod(uiThread = true)
    public void upload(final String type,final JSCallback callback){
        ZlpLog.d(TAG,"upload");
        final WebUtil.LocalHandleCallback localHandleCallback = new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap map) {
                if (callback != null)doCallback(callback,map);
            }
        };
        WebUtil webUtil = new WebUtil();
        webUtil.upload(mWXSDKInstance.getContext(),type,localHandleCallback);
    }

    /**
     * 关闭当前页面
     */
    @JSMethod(uiThread = true)
    public void close(final JSCallback callback){
        ZlpLog.d(TAG,"close");
        WebUtil webUtil = new WebUtil();

        WebUtil.LocalHandleCallback localHandleCallback = new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap map) {
                ZlpLog.d(TAG,"close callback=" + callback);
                if (callback != null)doCallback(callback,map);
            }
        };
        // close and closeOthers differ only in the message string given to WebUtil.close.
        webUtil.close("close page",localHandleCallback);
    }
    /**
     * 关闭所有页面
     */
    @JSMethod(uiThread = false)
    public void closeAll(final JSCallback callback){
        ZlpLog.d(TAG,"closeAll");
        // Delegates to MyActivityManager.closeAll; the callback is not called.
        MyActivityManager.getInstance().closeAll();
    }
    @JSMethod(uiThread = true)
    public void closeOthers(final JSCallback callback){
        ZlpLog.d(TAG,"closeOthers");
        WebUtil webUtil = new WebUtil();
        WebUtil.LocalHandleCallback localHandleCallback = new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap map) {
                if (callback != null)doCallback(callback,map);
            }
        };
        webUtil.close("close other page",localHandleCallback);
    }

    /**
     * 打开weex页面
     */
    @JSMethod(uiThread = true)
    public void openWebUrl(final String url,final JSCallback callback){
        ZlpLog.d(TAG,"openWebUrl");
        WebUtil webUtil = new WebUtil();
        WebUtil.LocalHandleCallback localHandleCallback = new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap map) {
                if (callback != null)doCallback(callback,map);
            }
        };
        // The url goes to WebUtil unchanged; the reply reaches JS through doCallback once WebUtil
        // calls back.
        webUtil.openWebUrl(url,localHandleCallback);
    }
    /**
     * 打开h5页面
     */
    @JSMethod(uiThread = true)
    public void openUrl(final String url,final JSCallback callback){
        WebUtil webUtil = new WebUtil();
        WebUtil.LocalHandleCallback localHandleCallback = new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap map) {
                if (callback != null)doCallback(callback,map);
            }
        };
        webUtil.openUrl(url,localHandleCallback);
    }

    /**
     * 开始加载
     */
    @JSMethod(uiThread = true)
    public void loading(final JSCallback callback){
        ZlpLog.d(TAG,"loading");
        new WebUtil().sendUploadStatus(102);
        // Replies at once with an empty ReturnMap through callback.invoke directly, not through
        // doCallback, so no 101 follows the 102.
        if (callback != null)callback.invoke(new ReturnMap().toString());
    }

    /**
     * Shared reply path: it sends status 101 first, then hands JS the JSON text of the map.
     * Callers check callback for null before calling it.
     */
    private void doCallback(JSCallback callback, JSONObject map){
        new WebUtil().sendUploadStatus(101);
        callback.invoke(map.toString());
    }
    /**
     * 结束加载
     */
    @JSMethod(uiThread = true)
    public void loadend(final JSCallback callback){
        ZlpLog.d(TAG,"loadend");
        // When a callback is given, doCallback sends 101 again right after this one.
        new WebUtil().sendUploadStatus(101);
        if (callback != null)doCallback(callback,new ReturnMap());
    }

    /**
     * 退出当前用户登录
     */
    @JSMethod(uiThread = true)
    public void logout(final JSCallback callback){
        ZlpLog.d(TAG,"logout");
        new WebUtil().logout(new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap map) {
                // The map from WebUtil is not forwarded; the page gets an empty ReturnMap.
                if (callback != null)doCallback(callback,new ReturnMap());
            }
        });
    }
    /**
     * 更新用户信息
     */
    @JSMethod(uiThread = true)
    public void updateInfo(final JSCallback callback){
        ZlpLog.d(TAG,"updateInfo");
        new WebUtil().updateInfo(new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap map) {
                // As in logout, the reply is an empty ReturnMap whatever WebUtil returned.
                if (callback != null)doCallback(callback,new ReturnMap());
            }
        });
    }
    @JSMethod(uiThread = true)
    public void toInterface(final JSCallback callback){
        // 102 is sent before the interface flow starts, and 101 when its callback arrives.
        new WebUtil().sendUploadStatus(102);
        new WebUtil().toInterface(mWXSDKInstance.getContext(),new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap map) {
                if (callback != null){
                    new WebUtil().sendUploadStatus(101);
                    doCallback(callback,new ReturnMap());
                }
            }
        });
    }
    /**
     * 跳转到相机识别页面(人脸识别)
     */
    @JSMethod(uiThread = true)
    public void toPhoto(final JSCallback callback){
        // User info is requested before the camera page opens; toPicture does the same before the
        // album page.
        new UserInfoPresenter().getUserInfo();
        WebUtil webUtil = new WebUtil();

        WebUtil.LocalHandleCallback localHandleCallback = new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap map) {
                checkPicture(map,callback);
            }
        };
        // This method passes 1 and toPicture passes 2 as the mode for WebUtil; both results go
        // through checkPicture.
        webUtil.toPhoto(mWXSDKInstance.getContext(),1,localHandleCallback);
    }

    /**
     * Turns a capture result into a detection reply. A code of 200 sends the map on to
     * WebUtil.check and returns that outcome via doCallback. Any other code yields a BeanData with
     * empty url and key, pass false and a failure message, serialized with fastjson and wrapped in
     * a ReturnMap whose own code is 200, so the page reads failure from pass rather than from
     * code. With no callback nothing happens, not even the check.
     */
    private void checkPicture(ReturnMap map, final JSCallback callback) {
        if (callback != null){
            try{
                // A missing code fails the unboxing with a NullPointerException, and a non-Integer
                // value fails with a ClassCastException; both land in the catch below and produce
                // the same failure reply.
                int code = (Integer) map.get("code");
                if (code == 200){
                    // 成功后再检测图片，并把检测结果回调给页面
                    WebUtil webUtil = new WebUtil();
                    webUtil.check(map,new WebUtil.LocalHandleCallback() {
                        @Override
                        public void invoke(ReturnMap map) {
                            doCallback(callback,map);
                        }
                    });
                }else {
                    BeanData beanData = new BeanData();
                    beanData.setUrl("");
                    beanData.setKey("");
                    beanData.setPass(false);
                    beanData.setMsg("检测失败");
                    String resp = com.alibaba.fastjson.JSONObject.toJSONString(beanData);
                    // The ReturnMap itself is passed to invoke here, not its toString as in
                    // doCallback.
                    callback.invoke(new ReturnMap<>(200, resp));
                }
            }catch (Exception e){
                BeanData beanData = new BeanData();
                beanData.setUrl("");
                beanData.setKey("");
                beanData.setPass(false);
                beanData.setMsg("检测失败");
                String resp = com.alibaba.fastjson.JSONObject.toJSONString(beanData);
                callback.invoke(new ReturnMap<>(200, resp));
                Log.d(TAG, "Exception=" + e.getMessage());

            }
        }
    }

    /**
     * 跳转到相册识别页面(证件识别)
     */
    @JSMethod(uiThread = true)
    public void toPicture(final JSCallback callback){
        new UserInfoPresenter().getUserInfo();
        WebUtil webUtil = new WebUtil();

        WebUtil.LocalHandleCallback localHandleCallback = new WebUtil.LocalHandleCallback() {
            @Override
            public void invoke(ReturnMap map) {
                checkPicture(map,callback);
            }
        };
        webUtil.toPicture(mWXSDKInstance.getContext(),2,localHandleCallback);
    }
    /**
     * 账户前端的实名认证
     */
    @JSMethod(uiThread = true)
    public void pushToRealNameAuthViewController(final JSCallback callback){
        ZlpLog.d(TAG,"pushToRealNameAuthViewController");
        WebUtil webUtil = new WebUtil();
        // Delegates entirely to WebUtil; the callback is not called.
        webUtil.pushToRealNameAuthViewController();
    }
    /**
     * 点击打电话的事件
     */
    @JSMethod(uiThread = true)
    public void call(String phone) {
        try {
            ZlpLog.d(TAG,"call");
            if (mWXSDKInstance != null) {

                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent callPhone = new Intent(
                        Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                // FLAG_ACTIVITY_NEW_TASK lets the dialer start even when the instance's context is
                // not an Activity.
                callPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mWXSDKInstance.getContext().startActivity(callPhone);

            }
        } catch (Exception e) {
            // Failures, such as no app handling tel: links, are only logged.
            e.printStackTrace();
        }
    }

}

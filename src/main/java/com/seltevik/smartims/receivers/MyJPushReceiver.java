/*
 * Receives JPush SDK callbacks, logs each one, and acts on only some of them. Pass-through custom
 * messages hand their extra string to CustomMsgRouter. Tapped notifications and notification
 * button clicks both go through clickNotification, which parses the extras JSON and opens a screen
 * through ViewRouteUtil. A new registration ID is saved through ConfigUtil. A successful alias
 * operation records the binding flag and sequence in ZlpSpUtil.
 */
package com.seltevik.smartims.receivers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.finalteam.toolsfinal.StringUtils;
import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.ViewRouteUtil;
import com.seltevik.smartims.util.jpush.CustomMsgRouter;

import org.json.JSONObject;

/**
 * 自定义接收器
 *
 */

public class MyJPushReceiver extends JPushMessageReceiver {

    /**
     * Tag shared by every log call in this receiver.
     */
    private static final String TAG = "MyJPushReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "onMessage=" + customMessage);
        //处理消息
        processCustomMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "onNotifyMessageOpened=" + message);
        //点击通知后的处理
        String extrasStr = message.notificationExtras;//极光推送成功则传递过来notificationExtras中
        // The extras string is passed on as received; if it is null or empty, clickNotification
        // returns without opening any screen.
        clickNotification(context, extrasStr);

    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        // The button's extra string is read under this key as spelled, then takes the same routing
        // path as a tapped notification.
        String extra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        Log.e(TAG, "onMultiActionClicked=" + extra);
        //通知上的按钮点击后的处理

        clickNotification(context, extra);
    }

    /**
     * 处理透传消息 路由入口
     */
    private void routeCustomMsg(Context context, String extras) {
        Log.e(TAG, "routeCustomMsg=" + extras);
        // A new router is built for each message, so this class keeps no routing state between
        // messages.
        CustomMsgRouter customMsgRouter = new CustomMsgRouter();

        customMsgRouter.route(context, extras);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        //消息到达时处理
        Log.e(TAG, "onNotifyMessageArrived=" + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        //点击通知消息删除后的处理
        Log.e(TAG, "onNotifyMessageDismiss=" + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        //注册完成后的处理
        Log.e(TAG, "onRegister=" + registrationId);

        // The ID is persisted here so that later code can read it back through ConfigUtil.
        ConfigUtil.saveJpushRegistrationId(registrationId);
    }

    @Override
    public void onConnected(Context context, boolean connected) {
        //连接状态变化后的处理
        Log.e(TAG, "onConnected=" + connected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        //CMD 指令返回
        Log.e(TAG, "onCommandResult=" + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        //标签/别名命令操作返回的消息
        Log.e(TAG, "onTagOperatorResult=" + jPushMessage);
        // The base-class handling still runs; this override only adds logging.
        super.onTagOperatorResult(context, jPushMessage);

    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        //查询某个tag与当前tag的状态返回的消息
        Log.e(TAG, "onCheckTagOperatorResult=" + jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        //别名命令操作返回的消息
        Log.e(TAG, "onAliasOperatorResult=" + jPushMessage);
        // The base-class handling runs before the binding state is updated below.
        super.onAliasOperatorResult(context, jPushMessage);
        // Only error code 0 updates the stored flags; a null message or any other code leaves the
        // previous values in place.
        if (jPushMessage != null && jPushMessage.getErrorCode() == 0) {//设置成功

            // A non-empty alias stores true together with the request sequence; an empty alias
            // stores false and sequence -1.
            if (!StringUtils.isEmpty(jPushMessage.getAlias())) {
                ZlpSpUtil.put("bind_number_jpush", true);
                ZlpSpUtil.put("bind_sequence_jpush", jPushMessage.getSequence());
            }else{
                ZlpSpUtil.put("bind_sequence_jpush", -1);
                ZlpSpUtil.put("bind_number_jpush", false);
            }
        }

    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        //设置手机号码命令操作返回的消息
        Log.e(TAG, "onMobileNumberOperatorResult=" + jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    private void processCustomMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "processCustomMessage=" + customMessage);
        // Only the extra field is routed; the rest of the custom message is not read here.
        String extras = customMessage.extra;
        routeCustomMsg(context, extras);
    }

    private void clickNotification(Context context, String extrasStr) {
        Log.e(TAG, "clickNotification=" + extrasStr);
        if (TextUtils.isEmpty(extrasStr)) {
            return;
        }

        ViewRouteUtil viewRouteUtil = new ViewRouteUtil();

        try {
            JSONObject extras = new JSONObject(extrasStr);
            // If "data" is absent or the extras are not JSON, getString or the constructor throws,
            // and the catch opens the property-service view.
            String data = extras.getString("data");

            // An empty data string opens nothing at all.
            if (!StringUtils.isEmpty(data)) {

                // This is a substring test on the raw text before parsing. For example,
                // {"action":"a","url":"u"} opens the use-guide view with "a" and "u". {"url":"u"}
                // makes getString("action") throw, which falls to the catch and the
                // property-service view.
                if (data.contains("action") || data.contains("url")) {//可路由
                    JSONObject dataJson = new JSONObject(data);

                    String action = dataJson.getString("action");
                    Log.d(TAG, "action=" + action);

                    String url = dataJson.getString("url");
                    Log.d(TAG, "url=" + url);

                    // An empty url sends the user to the property-service view with blank action
                    // and url.
                    if (StringUtils.isEmpty(url)) {
                        viewRouteUtil.routeView(context, ViewRouteUtil.ViewType.TYPE_PROPERTY_SERVICE, "", "", true);
                    } else {
                        viewRouteUtil.routeView(context, ViewRouteUtil.ViewType.TYPE_USE_GUIDE, action, url, true);
                    }
                } else {
                    viewRouteUtil.routeView(context, ViewRouteUtil.ViewType.TYPE_PROPERTY_SERVICE, "", "", true);
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "error=" + e.getMessage());
            // Any parsing failure falls back to the property-service view.
            viewRouteUtil.routeView(context, ViewRouteUtil.ViewType.TYPE_PROPERTY_SERVICE, "", "", true);
        }

    }

}

// Stand-in for JPush's message receiver (cn.jpush.android.service.JPushMessageReceiver): onReceive
// hands what JPushDelivery sends to the method for its kind.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_KIND = "cn.jpush.android.KIND";
    public static final String EXTRA_DATA = "cn.jpush.android.DATA";
    public static final String KIND_MESSAGE = "message";
    public static final String KIND_NOTIFICATION_OPENED = "notification_opened";
    public static final String KIND_REGISTER = "register";
    public static final String KIND_ALIAS = "alias";

    /**
     * Only the message, notification-opened, registration and alias kinds are dispatched in this
     * stub, so onNotifyMessageArrived, onConnected, onTagOperatorResult and the other callbacks
     * below are never called, unlike the JPush service, which calls them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        if (KIND_MESSAGE.equals(kind)) {
            onMessage(context, (CustomMessage) intent.getSerializableExtra(EXTRA_DATA));
        } else if (KIND_NOTIFICATION_OPENED.equals(kind)) {
            onNotifyMessageOpened(context, (NotificationMessage) intent.getSerializableExtra(EXTRA_DATA));
        } else if (KIND_REGISTER.equals(kind)) {
            onRegister(context, intent.getStringExtra(EXTRA_DATA));
        } else if (KIND_ALIAS.equals(kind)) {
            onAliasOperatorResult(context, (JPushMessage) intent.getSerializableExtra(EXTRA_DATA));
        }
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}

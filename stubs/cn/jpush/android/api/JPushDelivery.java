// Way in for the JPush stand-in: hands the app's push receiver what the JPush service would send.
// The receiver is the one the manifest declares for action RECEIVE_MESSAGE with the app's package
// as category; each method returns how many receivers it reached. Call on the main thread.
package cn.jpush.android.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.Serializable;
import java.util.List;

import cn.jpush.android.service.JPushMessageReceiver;

public final class JPushDelivery {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    private JPushDelivery() {
    }

    /** A pass-through (custom) message; extra is its JSON extras. */
    public static int customMessage(Context context, String message, String extra) {
        return deliver(context, JPushMessageReceiver.KIND_MESSAGE, new CustomMessage(message, extra));
    }

    /** The user opens a notification whose extras are notificationExtras. */
    public static int notificationOpened(Context context, String title, String content, String notificationExtras) {
        return deliver(context, JPushMessageReceiver.KIND_NOTIFICATION_OPENED,
                new NotificationMessage(title, content, notificationExtras));
    }

    /** Registration finished: the receiver gets this install's registration id. */
    public static int registration(Context context) {
        return deliver(context, JPushMessageReceiver.KIND_REGISTER, JPushInterface.getRegistrationID(context));
    }

    static int aliasResult(Context context, int errorCode, String alias, int sequence) {
        return deliver(context, JPushMessageReceiver.KIND_ALIAS, new JPushMessage(errorCode, alias, sequence));
    }

    private static int deliver(Context context, String kind, Serializable data) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).addCategory(pkg).setPackage(pkg);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        intent.putExtra(JPushMessageReceiver.EXTRA_KIND, kind).putExtra(JPushMessageReceiver.EXTRA_DATA, data);
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int reached = 0;
        for (ResolveInfo info : receivers) {
            BroadcastReceiver receiver;
            try {
                receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name, true,
                        context.getClassLoader()).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create receiver " + info.activityInfo.name, e);
            }
            receiver.onReceive(app, new Intent(intent).setClassName(pkg, info.activityInfo.name));
            reached++;
        }
        return reached;
    }
}

// Stand-in for the JPush client API (cn.jpush.android.api.JPushInterface). The device's
// registration id is made once per install and kept; alias requests are answered to the app's
// receiver (onAliasOperatorResult) on the main thread, as the service does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class JPushInterface {
    /** The code JPush gives for an alias it does not accept. */
    public static final int ERROR_ALIAS_INVALID = 6003;

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";
    private static final int MAX_ALIAS_BYTES = 40;

    /** Only changes how much the real SDK logs. */
    public static void setDebugMode(boolean debug) {
    }

    /** Registers the install with the push service, which gives it its registration id. */
    public static void init(Context context) {
        getRegistrationID(context);
    }

    /** Names the notification channel; this stand-in posts no notifications of its own. */
    public static void setChannel(Context context, String channel) {
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    /** Binds alias to this device; the receiver gets the result with the same sequence. */
    public static void setAlias(Context context, int sequence, String alias) {
        answerAlias(context, isValidAlias(alias) ? 0 : ERROR_ALIAS_INVALID, alias, sequence);
    }

    /** Removes the device's alias; the result carries no alias. */
    public static void deleteAlias(Context context, int sequence) {
        answerAlias(context, 0, null, sequence);
    }

    private static boolean isValidAlias(String alias) {
        return alias != null && alias.trim().length() > 0
                && alias.getBytes(StandardCharsets.UTF_8).length <= MAX_ALIAS_BYTES
                && alias.matches("[\\p{L}\\p{N}_\\-@!#$&*+=.|]+");
    }

    private static void answerAlias(Context context, final int errorCode, final String alias, final int sequence) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JPushDelivery.aliasResult(app, errorCode, alias, sequence);
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

package com.seltevik.smartims.util;

import android.content.Context;

/**
 * Flags kept in a named preferences file of their own, apart from ZlpSpUtil's store.
 */
public class SharePreferencesUtil {

    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String fileName, String key, boolean value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}

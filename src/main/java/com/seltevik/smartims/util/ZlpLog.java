/*
 * Thin wrapper over android.util.Log whose five methods forward a tag and message to the matching
 * log level only when ENABLED is true.
 */
package com.seltevik.smartims.util;

import android.util.Log;

/**
 * 统一管理
 */

public class ZlpLog {

    private static final String TAG = "ZlpLog";

    /**
     * As a compile-time false constant this switches every method off, so no message is written;
     * setting it to true enables all levels at once.
     */
    private static final boolean ENABLED = false;

    public static void v(String tag, String msg){
        if (ENABLED) Log.v(tag,msg);
    }

    public static void d(String tag, String msg){
        if (ENABLED) Log.d(tag,msg);
    }

    public static void i(String tag, String msg){
        if (ENABLED) Log.i(tag,msg);
    }

    public static void w(String tag, String msg){
        if (ENABLED) Log.w(tag,msg);
    }

    public static void e(String tag, String msg){
        if (ENABLED) Log.e(tag,msg);
    }
}

/*
 * Reports three facts about the device: the name of the process with a given pid, whether a
 * network connection is active, and whether the package in WEIXIN_PACKAGE is installed. The
 * process name comes from the running-process list first, with /proc as the fallback.
 * checkNetworkConnection wraps isNetworkConnected and shows a CustomToast when there is no
 * connection. No state is shared, so calls can come in any order.
 */
package com.seltevik.smartims.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seltevik.smartims.view.CustomToast;

import java.io.FileInputStream;
import java.util.List;

/**
 * 系统信息：进程名、网络状态、微信是否安装
 */
public class SystemUtil {

    /**
     * isWeixinAvilible looks up this package name; a NameNotFoundException from the package
     * manager is its only sign that the package is not installed.
     */
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /**
     * Name of the process with this pid, from the running processes or else /proc; null if
     * neither knows it.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        // Fallback when the running-process list is unavailable or lacks the pid.
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            // cmdline holds NUL-separated arguments, so the name runs up to the first zero byte.
            // Only the first 256 bytes are read, and longer names are cut there. For bytes
            // "a:b\0x", end stops at 3 and the result is "a:b".
            byte[] buffer = new byte[256];
            // An empty file makes read return -1, so the loop never runs, end stays 0, and the
            // result is null.
            int len = in.read(buffer);
            int end = 0;
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end, "UTF-8") : null;
        } catch (Exception e) {
            // Any failure, such as no such process, gives null.
            return null;
        } finally {
            // Closed in finally so the stream is released on every path; a close error is ignored
            // because the result is already chosen.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context counts as no network instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same check as isNetworkConnected, with a toast when there is no network.
     */
    public static boolean checkNetworkConnection(Context context) {
        boolean connected = isNetworkConnected(context);
        if (!connected) {
            // This is reached with a null context too; CustomToast returns early in that case.
            CustomToast.showToast(context, "网络不可用，请检查网络设置", false);
        }
        return connected;
    }

    /**
     * 微信客户端是否安装
     */
    public static boolean isWeixinAvilible(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

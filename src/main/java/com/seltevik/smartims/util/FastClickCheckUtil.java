package com.seltevik.smartims.util;

import android.os.SystemClock;

/**
 * 防止重复点击。true means the call came too soon after the last accepted one and the caller
 * should return. The two checks keep separate stamps, so one does not block the other.
 */
public class FastClickCheckUtil {

    private static final long MIN_DELAY_TIME = 1000;
    private static final long MIN_DELAY_TIME_02 = 1000;

    private static long sLastTime = -1;
    private static long sLastTime02 = -1;

    /**
     * 通知栏点击跳转
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastTime >= 0 && now - sLastTime < MIN_DELAY_TIME) {
            return true;
        }
        sLastTime = now;
        return false;
    }

    /**
     * 广告点击及弹窗广告加载
     */
    public static synchronized boolean isFastClick02() {
        long now = SystemClock.elapsedRealtime();
        if (sLastTime02 >= 0 && now - sLastTime02 < MIN_DELAY_TIME_02) {
            return true;
        }
        sLastTime02 = now;
        return false;
    }
}

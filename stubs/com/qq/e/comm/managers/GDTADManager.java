// Stand-in for the GDT ad SDK set-up (com.qq.e.comm.managers.GDTADManager). This stand-in serves
// no ads (the app is not a paying publisher here): every ad request is answered with "no ad".
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class GDTADManager {
    /** The SDK was not set up with an app id. */
    public static final int CODE_NOT_INITIALISED = 2001;
    /** No ad to serve. */
    public static final int CODE_NO_AD = 5004;

    private static final GDTADManager INSTANCE = new GDTADManager();

    private volatile String mAppId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        mAppId = appId;
        return !TextUtils.isEmpty(appId);
    }

    /** The answer to an ad request for posId. */
    public AdError noAd(String posId) {
        if (TextUtils.isEmpty(mAppId)) {
            return new AdError(CODE_NOT_INITIALISED, "SDK未初始化");
        }
        return new AdError(CODE_NO_AD, "没有广告: " + posId);
    }

    /** Runs an ad callback on the main thread, as the SDK does. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}

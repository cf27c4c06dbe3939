// Stand-in for the GDT interstitial (pop-up) ad (com.qq.e.ads.interstitial2.UnifiedInterstitialAD):
// loads are answered with no ad, so it never becomes valid and never shows.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.managers.GDTADManager;

public class UnifiedInterstitialAD {
    private final String mPosId;
    private final UnifiedInterstitialADListener mListener;
    private volatile boolean mDestroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        GDTADManager.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    mListener.onNoAD(GDTADManager.getInstance().noAd(mPosId));
                }
            }
        });
    }

    /** True only while a loaded ad can be shown; no ad is ever loaded here. */
    public boolean isValid() {
        return false;
    }

    public void show() {
    }

    public void close() {
    }

    public void destroy() {
        mDestroyed = true;
    }
}

// Stand-in for the GDT splash ad (com.qq.e.ads.splash.SplashAD): answers every fetch with no ad.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;

import java.util.Map;

public class SplashAD {
    private final String mPosId;
    private final SplashADListener mListener;

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        mPosId = posId;
        mListener = listener;
    }

    public void fetchAdOnly() {
        answerNoAd();
    }

    public void fetchAndShowIn(ViewGroup container) {
        answerNoAd();
    }

    /** Extra data of the shown ad; none without an ad. */
    public Map<String, String> getExt() {
        return null;
    }

    public String getECPMLevel() {
        return null;
    }

    private void answerNoAd() {
        GDTADManager.post(new Runnable() {
            @Override
            public void run() {
                mListener.onNoAD(GDTADManager.getInstance().noAd(mPosId));
            }
        });
    }
}

// Stand-in for the GDT banner (com.qq.e.ads.banner2.UnifiedBannerView): an empty view whose
// loads are answered with no ad.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTADManager;

public class UnifiedBannerView extends FrameLayout {
    private final String mPosId;
    private final UnifiedBannerADListener mListener;
    private int mRefreshSeconds;
    private volatile boolean mDestroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mPosId = posId;
        mListener = listener;
    }

    public void setRefresh(int seconds) {
        mRefreshSeconds = seconds;
    }

    /**
     * Requests no ad, unlike the GDT SDK: posts onNoAD on the main thread unless destroy ran
     * first.
     */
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

    public void destroy() {
        mDestroyed = true;
    }
}

/*
 * Subclasses the JPush waked-result receiver and logs which onWake overload fired, after the base
 * class has handled the wake type.
 */
package com.seltevik.smartims.receivers;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.service.WakedResultReceiver;

public class MyWakedResultReceiver extends WakedResultReceiver {
    private static final String TAG="MyWakedResultReceiver";
    @Override
    public void onWake(int wakeType) {
        super.onWake(wakeType);
        Log.d(TAG, "onWake1");
    }

    @Override
    public void onWake(Context context, int wakeType) {
        super.onWake(context, wakeType);
        Log.d(TAG, "onWake2");
    }
}

/*
 * Keeps one static Toast. Each showToast call drops empty requests, reposts itself to the main
 * thread if needed, cancels the toast still showing, and shows a new centered toast built from the
 * custom layout.
 */
package com.seltevik.smartims.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevik.smartims.R;

/**
 * 自定义样式的Toast。A new message replaces the one still showing; calls from any thread are
 * posted to the main thread.
 */
public class CustomToast {

    /**
     * Only read and written on the main thread, because off-thread calls are reposted first.
     */
    private static Toast sToast;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final Context context, final String msg, final boolean isLong) {
        // Null context or empty message shows nothing.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The reposted call runs all checks again, now on the main thread.
                    showToast(context, msg, isLong);
                }
            });
            return;
        }
        // The application context keeps the static toast from holding an activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sToast != null) {
            sToast.cancel();
        }
        View view = LayoutInflater.from(app).inflate(R.layout.custom_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.custom_toast_tv);
        textView.setText(msg);
        Toast toast = new Toast(app);
        toast.setView(view);
        toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Stored so the next call can cancel it.
        sToast = toast;
    }
}

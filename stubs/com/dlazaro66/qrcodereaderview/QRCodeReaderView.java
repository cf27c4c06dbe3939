// Stand-in for the QR code camera view (com.dlazaro66.qrcodereaderview.QRCodeReaderView). No
// camera here: it keeps the camera settings, and the way in, decode(text), hands a decoded code
// to the listener as a camera frame would, only while the camera runs and decoding is enabled.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class QRCodeReaderView extends SurfaceView {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener mListener;
    private boolean mDecodingEnabled = true;
    private boolean mPreviewing;
    private boolean mFrontCamera;
    private boolean mTorch;
    private long mAutofocusIntervalMs;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        mListener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        mDecodingEnabled = enabled;
    }

    public void setAutofocusInterval(long intervalMs) {
        mAutofocusIntervalMs = intervalMs;
    }

    public void setTorchEnabled(boolean enabled) {
        mTorch = enabled;
    }

    public void setFrontCamera() {
        mFrontCamera = true;
    }

    public void setBackCamera() {
        mFrontCamera = false;
    }

    public void startCamera() {
        mPreviewing = true;
    }

    public void stopCamera() {
        mPreviewing = false;
    }

    // ---- way in ----

    /**
     * The camera sees a QR code holding text. Returns whether it reached the listener. Call on
     * the main thread (the real view reports there too).
     */
    public boolean decode(String text) {
        if (!mPreviewing || !mDecodingEnabled || mListener == null) {
            return false;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mListener.onQRCodeRead(text, new PointF[]{new PointF(cx, cy)});
        return true;
    }
}

/*
 * Starts file uploads through ApiController and turns each typed result into UploadCallback calls.
 * upload reports only the key inside the result data, while uploadTo reports the whole data
 * object. uploadIdCard and uploadAvatar look up their target URL in ConfigUtil's config info and
 * hand off to uploadTo. If that lookup or the call throws, the error is posted to the main looper,
 * so the callback hears of it later instead of through an exception. Every failure reaches the
 * callback with the fixed code 400 and the exception's localized message.
 */
package com.seltevik.smartims.common.upload;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.seltevik.framelibrary.util.StringUtil;
import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.http.ZlpHttpCallback;
import com.seltevik.smartims.util.ConfigUtil;

public class UploadManager {
    private static final String TAG = "UploadManager";

    public void upload(String url, String filePath, UploadCallback callback) {
        Log.d(TAG, "upload file");
        // Checked before any request is made, so an invalid path throws straight back to the
        // caller and never reaches onUploadError.
        if (!StringUtil.isStringValid(filePath)) {
            throw new IllegalArgumentException("file path can't be null");
        }
       ApiController.upload(url, filePath, new ZlpHttpCallback<UploadResult>() {

            @Override
            public void onSuccess(String msg, UploadResult result) {
                //上传成功了
                if (callback != null) {
                    // Only the value of getData().getKey() is passed on; callers of this method
                    // never see the rest of the response data.
                    callback.onUploadSuccess(result.getData().getKey());
                }
            }

            @Override
            public void onError(Exception e) {
                //上传失败
                if (callback != null) {
                    // Every failure maps to code 400, whatever its cause; the real reason is only
                    // in the message text.
                    callback.onUploadError(400, e.getLocalizedMessage());
                }
            }
        });
    }

    public void uploadTo(String url, String filePath, UploadCallback callback) {
        Log.d(TAG, "upload file");
        if (!StringUtil.isStringValid(filePath)) {
            throw new IllegalArgumentException("file path can't be null");
        }
       ApiController.uploadTo(url, filePath, new ZlpHttpCallback<UploadResult>() {

            @Override
            public void onSuccess(String msg, UploadResult result) {
                //上传成功了
                if (callback != null) {
                    // Unlike upload, the whole data object is delivered, which matches the
                    // UploadResult.DataBean type used by uploadIdCard and uploadAvatar.
                    callback.onUploadSuccess(result.getData());
                }
            }

            @Override
            public void onError(Exception e) {
                //上传失败
                if (callback != null) {
                    callback.onUploadError(400, e.getLocalizedMessage());
                }
            }
        });
    }

    public void upload(String url, String filePath) {
        // With a null callback, the null checks in both handlers skip success and error alike, so
        // the result is discarded.
        upload(url, filePath, null);
    }

    /**
     * 上传身份证
     */
    public void uploadIdCard(String filePath, UploadCallback<UploadResult.DataBean> callback) {
        try {
            uploadTo(ConfigUtil.getConfigInfo().getConfig_info().getUploadIdCard().getUrl(), filePath, callback);
        } catch (final Exception e) {
            e.printStackTrace();
            // reported afterwards on the main thread, as a failed request is
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onUploadError(400, e.getLocalizedMessage());
                }
            });
        }
    }

    public void uploadAvatar(String filePath, UploadCallback<UploadResult.DataBean> callback) {
        try {
            uploadTo(ConfigUtil.getConfigInfo().getConfig_info().getUploadAvatar().getUrl(), filePath, callback);
        } catch (final Exception e) {
            e.printStackTrace();
            // reported afterwards on the main thread, as a failed request is
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onUploadError(400, e.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * T is whatever onUploadSuccess receives: the key from upload, or the DataBean from uploadTo.
     */
    public interface UploadCallback<T> {
        void onUploadSuccess(T data);
        void onUploadError(int errorCode, String errorMsg);
    }
}

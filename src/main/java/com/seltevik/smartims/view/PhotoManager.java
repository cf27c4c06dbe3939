/*
 * Starts a GalleryFinal camera capture or a single gallery pick from its constructor, chosen by an
 * intent code, and uses a square 200×200 crop config unless one is given. The library then calls
 * back onHanlderSuccess or onHanlderFailure on this object. Those methods pass along a single file
 * path or an error to the OnPhotoSelectCallback set by the caller. If no callback has been set
 * when the result arrives, the result is dropped.
 */
package com.seltevik.smartims.view;

import android.app.Activity;
import android.content.Context;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.seltevik.smartims.util.PermissionUtils;

import java.util.List;

/**
 * 图片选择管理
 */

public class PhotoManager implements GalleryFinal.OnHanlderResultCallback {

    /**
     * Passed to GalleryFinal and returned as the request code in the result callbacks.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 4001;
    private static final int REQUEST_CODE_PICK_PHOTO = 4002;

    private OnPhotoSelectCallback mOnPhotoSelectCallback;
    protected Context mContext;

    public PhotoManager(Context context, int intent) {
        this(context, intent, new FunctionConfig.Builder()
                .setEnableCrop(true)
                .setCropSquare(true)  //裁剪框宽高一样
                .setEnableEdit(true)  //编辑功能
                .setEnablePreview(true)  //查看功能
                .setCropWidth(200)
                .setCropHeight(200)
                .build());
    }

    /**
     * 图片管理工具
     *
     * @param context
     * @param intent         需要进行的动作 拍照或者选择照片
     * @param functionConfig
     */
    public PhotoManager(final Context context, int intent, final FunctionConfig functionConfig) {
        mContext = context;
        // 1 opens the camera and 2 opens the gallery; any other value does nothing. The camera
        // path casts the context, so it must be an Activity.
        if (intent == 1) {
            final PermissionUtils permissionUtils = new PermissionUtils();
            permissionUtils.checkCamera((Activity) mContext, new PermissionUtils.PermissionListener() {
                @Override
                public void onPermissionResult(boolean permissionGranted) {
                    // If camera permission is denied, nothing opens and no callback fires.
                    if (permissionGranted) {
                        permissionUtils.checkStorage((Activity)mContext,new PermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionResult(boolean permissionGranted) {
                                // The camera opens whatever result the storage check reports.
                                GalleryFinal.openCamera(REQUEST_CODE_TAKE_PHOTO, functionConfig, PhotoManager.this);
                            }
                        });
                    }
                }
            });
        } else if (intent == 2) {
            GalleryFinal.openGallerySingle(REQUEST_CODE_PICK_PHOTO, functionConfig, this);
        }
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        // A null or empty result is reported through onFail with the library's request code.
        if (resultList == null || resultList.isEmpty()) {
            if (null != mOnPhotoSelectCallback) {
                mOnPhotoSelectCallback.onFail(reqeustCode, "no photo selected");
            }
            return;
        }
        // Only the first photo is used, matching the single-pick and camera modes.
        PhotoInfo photoInfo = resultList.get(0);
        if (photoInfo == null) {
            if (null != mOnPhotoSelectCallback) {
                mOnPhotoSelectCallback.onFail(reqeustCode, "photo info empty");
            }
        } else {
            if (null != mOnPhotoSelectCallback) {
                mOnPhotoSelectCallback.onSuccess(photoInfo.getPhotoPath());
            }
        }
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        if (null != mOnPhotoSelectCallback) {
            mOnPhotoSelectCallback.onFail(requestCode, errorMsg);
        }
    }

    public void setOnPhotoSelectCallback(OnPhotoSelectCallback onPhotoSelectCallback) {
        mOnPhotoSelectCallback = onPhotoSelectCallback;
    }

    /**
     * Receives either the chosen photo's file path or a request code with a message.
     */
    public interface OnPhotoSelectCallback {
        void onSuccess(String path);

        void onFail(int requestCode, String msg);
    }


}

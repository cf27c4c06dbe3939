/*
 * Shows a full-screen popup, anchored at the bottom, that lets the user take a photo, pick one
 * from the gallery, or log out, and reports the outcome through OnPhotoSelectCallback. The
 * constructor inflates the layout, hides either the take-photo row or the logout row depending on
 * isShowLogout, and wires each button. The photo buttons hand the shared FunctionConfig to
 * GalleryFinal, with this popup as the result handler. GalleryFinal then calls onHanlderSuccess or
 * onHanlderFailure, which dismiss the popup and forward a path or an error to the registered
 * callback. The context must be an Activity, and setOnPhotoSelectCallback should be called before
 * show for results to reach anyone.
 */
package com.seltevik.smartims.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.seltevik.smartims.R;
import com.seltevik.smartims.util.PermissionUtils;

import java.util.List;

public class PhotoSelectPop extends PopupWindow implements GalleryFinal.OnHanlderResultCallback {

    protected Context mContext;
    protected View mContentView;
    protected Button mBtnTakePhoto;
    protected Button mBtnPickPhoto;
    protected Button mBtnCancel;
    protected Button mLogout;
    private OnPhotoSelectCallback mOnPhotoSelectCallback;
    /**
     * Chooses the button set: true shows pick-photo and logout, false shows take-photo and
     * pick-photo; it is read only in the constructor.
     */
    private boolean mIsShowLogout;

    /**
     * Passed to GalleryFinal and handed back in its callbacks; onFail forwards it, so the caller
     * can tell a camera failure from a gallery one.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 4001;
    private static final int REQUEST_CODE_PICK_PHOTO = 4002;

    /**
     * Window root of the hosting Activity, kept so show() can anchor the popup to that window
     * without arguments.
     */
    private View mDecorView;

    public PhotoSelectPop(Context context,boolean isShowLogout) {
        // Default config: square crop at 200 by 200, with editing and preview enabled.
        this(context,isShowLogout,new FunctionConfig.Builder()
                .setEnableCrop(true)
                .setCropSquare(true)
                .setEnableEdit(true)
                .setEnablePreview(true)
                .setCropWidth(200)
                .setCropHeight(200)
                .build());
        mIsShowLogout=isShowLogout;
    }

    public PhotoSelectPop(final Context context, boolean isShowLogout, final FunctionConfig functionConfig) {
        super();
        mContext = context;
        mIsShowLogout=isShowLogout;
        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) mContext;
        mDecorView = activity.getWindow().getDecorView();

        // Inflated with no parent, so the layout root's own size params are not applied; the popup
        // is sized through setWidth and setHeight below.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.pop_photo_select, null);
        mBtnTakePhoto = mContentView.findViewById(R.id.btnTakePhoto);
        mBtnPickPhoto = mContentView.findViewById(R.id.btnPickPhoto);
        mBtnCancel = mContentView.findViewById(R.id.btnCancel);
        mLogout = mContentView.findViewById(R.id.btnLogout);

        // 设置弹出窗体的View
        this.setContentView(mContentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.DefaultPopAnim);

        // Exactly one of the two rows and its divider is hidden, leaving pick-photo, one other
        // action and cancel in either mode.
        if(!mIsShowLogout){
            mLogout.setVisibility(View.GONE);
            mContentView.findViewById(R.id.divider2).setVisibility(View.GONE);
        }else{
            mBtnTakePhoto.setVisibility(View.GONE);
            mContentView.findViewById(R.id.divider1).setVisibility(View.GONE);
        }

        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtnTakePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PermissionUtils permissionUtils = new PermissionUtils();
                // Camera permission is asked first; only when it is granted does the storage check
                // run, and that check's callback opens the camera. If camera permission is denied
                // nothing happens and the popup stays open.
                permissionUtils.checkCamera((Activity) mContext,new PermissionUtils.PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean isAllow) {
                        if (isAllow) {
                            // 相机权限允许后再检查存储权限
                            permissionUtils.checkStorage((Activity) mContext,new PermissionUtils.PermissionListener() {
                                @Override
                                public void onPermissionResult(boolean isAllow) {
                                    GalleryFinal.openCamera(REQUEST_CODE_TAKE_PHOTO, functionConfig, PhotoSelectPop.this);
                                }
                            });
                        }
                    }
                });
            }
        });
        mBtnPickPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the single-image gallery directly, with no permission check here.
                GalleryFinal.openGallerySingle(REQUEST_CODE_PICK_PHOTO, functionConfig, PhotoSelectPop.this);
            }
        });

        //退出登录
        mContentView.findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a callback to have been set before the logout button is tapped; the
                // popup is not dismissed here.
                mOnPhotoSelectCallback.onLogout();
            }
        });
    }

    public void show() {
        // Anchors at the bottom of the Activity window with zero offsets.
        showAtLocation(mDecorView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
        // Dismissing first means the popup closes on every result, before the callback runs.
        dismiss();
        if (resultList == null || resultList.isEmpty()) {
            if (mOnPhotoSelectCallback != null) {
                mOnPhotoSelectCallback.onFail(requestCode, "no photo selected");
            }
            return;
        }

        // Only the first entry is reported; any further entries are ignored.
        PhotoInfo photoInfo = resultList.get(0);
        if (photoInfo == null) {
            if (mOnPhotoSelectCallback != null) {
                mOnPhotoSelectCallback.onFail(requestCode, "photo info empty");
            }
            return;
        }

        if (mOnPhotoSelectCallback != null) {
            // Only the path is passed on, not the request code, so a camera success and a gallery
            // success look the same to the caller.
            mOnPhotoSelectCallback.onSuccess(photoInfo.getPhotoPath());
        }
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        dismiss();
        if (mOnPhotoSelectCallback != null) {
            mOnPhotoSelectCallback.onFail(requestCode, errorMsg);
        }
    }

    public interface OnPhotoSelectCallback {
        void onSuccess(String photoPath);

        void onFail(int requestCode, String errorMsg);

        void onLogout();
    }

    public void setOnPhotoSelectCallback(OnPhotoSelectCallback onPhotoSelectCallback) {
        this.mOnPhotoSelectCallback = onPhotoSelectCallback;
    }
}

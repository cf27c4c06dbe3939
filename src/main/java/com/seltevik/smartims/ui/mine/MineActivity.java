/*
 * Shows the signed-in user's profile screen: a masked phone number, the nickname, the avatar, the
 * ID-verification state and a menu list built from cached server config. onCreate asks
 * UserInfoPresenter for fresh user info. Every onResume rebuilds the menu (initData) and then
 * refreshes the header views (initView), and onUserInfo repeats initView once the fetched data
 * arrives and may start an avatar download. Avatar changes go from PhotoSelectPop to
 * MinePresenter.upload, with results coming back through onAvatarChangedSuccess or
 * onAvatarChangedFailed. Logout and account cancellation are confirmed in AlertDialogs before the
 * presenter is called.
 */
package com.seltevik.smartims.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seltevik.baselibrary.dialog.AlertDialog;
import com.seltevik.baselibrary.ioc.FindById;
import com.seltevik.baselibrary.ioc.OnClick;
import com.seltevik.framelibrary.util.StringUtil;
import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.R;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.adapter.CommonRecyclerAdapter;
import com.seltevik.smartims.adapter.MineItemAdapter;
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.common.ConfigInfoResult;
import com.seltevik.smartims.common.userinfo.UserInfoContract;
import com.seltevik.smartims.common.userinfo.UserInfoPresenter;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.ui.bean.QuestionBean;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.login.MineQuickLoginActivity;
import com.seltevik.smartims.ui.login.UserInfoResult;
import com.seltevik.smartims.ui.main.KeyOrderManager;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.FrescoHelper;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.PermissionUtils;
import com.seltevik.smartims.util.ZlpLog;
import com.seltevik.smartims.view.PhotoSelectPop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MineActivity extends BaseMvpActivity<MinePresenter> implements MineContract.View
        , UserInfoContract.View, CommonRecyclerAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Preference key for the avatar's local file path. It is written after an upload or a
     * download, read by initView, and removed on logout.
     */
    public static final String LOCAL_AVATAR_PATH_KEY = "local path";
    private static final String TAG = "MineActivity";
    /**
     * Download target for the avatar: the external storage directory, then the package name, then
     * "avatar". It is evaluated when the class loads, so ZlpApplication.getInstance() must already
     * return the application at that point.
     */
    private static final String LOCAL_AVATAR_PATH = Environment.getExternalStorageDirectory() + File.separator
            + ZlpApplication.getInstance().getPackageName() + File.separator + "avatar";
    @FindById(R.id.id_card_verified_tv)
    private TextView mVerifiedTv;
    @FindById(R.id.mine_head_iv)
    private SimpleDraweeView mHeadIv;
    @FindById(R.id.my_phone_number_tv)
    private TextView mPhoneNumTv;
    @FindById(R.id.user_nick_name_tv)
    private TextView mUserNickNameTv;
    private PhotoSelectPop mPhotoSelectPop;
    /**
     * Local avatar path. It is set from a picked photo, and every initView that finds user info
     * overwrites it from preferences; onUserInfo relies on that reload to decide whether a
     * download is needed.
     */
    private String mTempAvatarPath;
    private AlertDialog mAlertDialog;
    private AlertDialog mCancellationDialog;
    @FindById(R.id.mine_items_rv)
    private RecyclerView mMyItemsRv;
    /**
     * Page opened when an unverified user taps the verification label.
     */
    private String mCertificationUrl;
    private UserInfoPresenter mUserInfoPresenter;
    /**
     * Read from LoginSpUtil in initData and again in onUserInfo. initView reads it, so it must be
     * refreshed before initView runs.
     */
    private boolean mIsUserVerified;
    private List<ConfigInfoResult.ConfigInfo.MyMenuBean> mMyMenuBeans;
    private String mApplyKeyUrl;
    /**
     * Page opened when an already verified user taps the verification label. It stays null if the
     * config has no such entry, and the tap then does nothing.
     */
    private String cerified;

    @Override
    protected MinePresenter createPresenter() {
        return new MinePresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfoPresenter = new UserInfoPresenter(this);
        if (mUserInfoPresenter != null) {
            // Asynchronous fetch whose result comes back through onUserInfo.
            mUserInfoPresenter.getUserInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZlpLog.d(TAG, "onResume");
        // initData runs first because initView reads mIsUserVerified, which initData refreshes.
        // Both run on every resume, so the menu adapter is recreated and picks up config changes
        // made while another screen was in front.
        initData();
        initView();
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initData() {
        // A fresh list is built each time. A missing config or a missing menu leaves it empty, and
        // the adapter then shows no rows. onItemClick indexes into this same list, so it must be
        // the list handed to the adapter.
        mMyMenuBeans = new ArrayList<>();
        ConfigInfoResult.ConfigInfo configInfo = ConfigUtil.getConfigInfo();
        if (configInfo != null) {
            List<ConfigInfoResult.ConfigInfo.MyMenuBean> my_menu = configInfo.getMy_menu();
            ZlpLog.d(TAG, "config = " + my_menu);
            if (my_menu != null) {
                mMyMenuBeans.addAll(my_menu);
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mMyItemsRv.setLayoutManager(layoutManager);
        MineItemAdapter mineItemAdapter = new MineItemAdapter(this, mMyMenuBeans, R.layout.item_mine_list);
        mineItemAdapter.setOnItemClickListener(this);
        mMyItemsRv.setAdapter(mineItemAdapter);

        mCertificationUrl = ConfigUtil.getIdCertificationUrlV2();
        mIsUserVerified = LoginSpUtil.getIdCertified();
        if (configInfo != null) {
            ConfigInfoResult.ConfigInfo.ConfigBean config_info = configInfo.getConfig_info();
            if (config_info != null) {
                if (config_info.getCerified() != null) {
                    cerified = config_info.getCerified().getUrl();
                }
                ZlpLog.d(TAG, "cerified=" + cerified);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_mine);
    }


    @OnClick({R.id.exit_iv, R.id.mine_head_iv, R.id.id_card_verified_tv})
    private void onMyClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.exit_iv:
                finish();
                break;
            case R.id.mine_head_iv: //设置头像
                showPhotoSelectPop();
                break;
            case R.id.id_card_verified_tv:
                ZlpLog.d(TAG, "mCertificationUrl=" + mCertificationUrl + " mIsUserVerified=" + mIsUserVerified);
                // Unverified users go to the certification page and verified users to the
                // certified-info page. An empty URL makes the tap do nothing.
                if (!mIsUserVerified) {
                    if (!TextUtils.isEmpty(mCertificationUrl)) {
                        toWebPage(mCertificationUrl);
                    }
                } else {
                    ZlpLog.d(TAG, "cerified=" + cerified);
                    if (!TextUtils.isEmpty(cerified)) {
                        toWebPage(cerified);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish, including the one after logout: there is no enter animation,
        // and this screen leaves with slide_bottom_out.
        overridePendingTransition(0,R.anim.slide_bottom_out);
    }

    private void showPhotoSelectPop() {
        // Returns early when the application reports that login is needed, so the picker is not
        // built or shown in that case.
        if (ZlpApplication.getInstance().isNeedLogin(this, 256)) {
            return;
        }

        // The popup and its callback are built once and reused. Later calls show it only if it is
        // not already visible.
        if (mPhotoSelectPop == null) {
            mPhotoSelectPop = new PhotoSelectPop(this, false);
            mPhotoSelectPop.setOnPhotoSelectCallback(new PhotoSelectPop.OnPhotoSelectCallback() {
                @Override
                public void onSuccess(String path) {
                    ZlpLog.d(TAG, "path : " + path);
                    // The loading-dialog call with 102 below is matched by calls with 101 in
                    // onAvatarChangedSuccess and onAvatarChangedFailed.
                    mTempAvatarPath = path;
                    getPresenter().upload(path);
                    showOrHideLoadingDlg(MineActivity.this, "上传中...", 102);
                }

                @Override
                public void onFail(int requestCode, String msg) {
                    ZlpLog.d(TAG, "requestCode : " + requestCode + "；；； msg=" + msg);
                }

                @Override
                public void onLogout() {
                    // The picker's logout entry opens the same confirmation as the menu item, then
                    // dismisses the picker.
                    showLogoutPop();
                    mPhotoSelectPop.dismiss();
                }
            });
        }
        if (!mPhotoSelectPop.isShowing()) {
            mPhotoSelectPop.show();
        }
    }

    private void showLogoutPop() {
        // Both buttons route to this activity's onClick, which tells them apart by view id. The
        // dialog is kept in a field so onClick can dismiss it.
        mAlertDialog = new AlertDialog.Builder(MineActivity.this)
                .setContentView(R.layout.dialog_alert)
                .setText(R.id.alert_message_tv, "确定要退出吗？")
                .setText(R.id.left_btn_tv, "确定")
                .setTextColor(R.id.left_btn_tv, Color.DKGRAY)
                .setText(R.id.right_btn_tv, "取消")
                .setTextColor(R.id.right_btn_tv, Color.GRAY)
                .setOnClickListener(R.id.right_btn_tv, MineActivity.this)
                .setOnClickListener(R.id.left_btn_tv, MineActivity.this)
                .setDefaultAnimation()
                .setCancelable(true)
                .create();
        mAlertDialog.show();
    }

    private void showCancellationPop() {
        // Unlike the logout dialog, these buttons have their own listeners. Cancel dismisses the
        // dialog; confirm asks MinePresenter to cancel the account and does not dismiss it.
        mCancellationDialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_alert)
                .setText(R.id.alert_message_tv, "确定要注销吗\n注销后您将无法登录系统！")
                .setText(R.id.left_btn_tv, "确定")
                .setTextColor(R.id.left_btn_tv, Color.DKGRAY)
                .setText(R.id.right_btn_tv, "取消")
                .setTextColor(R.id.right_btn_tv, Color.GRAY)
                .setOnClickListener(R.id.right_btn_tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancellationDialog != null) {
                            mCancellationDialog.dismiss();
                        }
                    }
                })
                .setOnClickListener(R.id.left_btn_tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPresenter().cancellation();
                    }
                })
                .setDefaultAnimation()
                .setCancelable(true)
                .create();
        mCancellationDialog.show();
    }

    @Override
    public void onAssistantFailed(String msg) {

    }

    @Override
    public void onAssistantSuccess(ArrayList<QuestionBean> beans) {

    }

    @Override
    public void onAvatarChangedSuccess(final String localPath) {
        // Posted to the UI thread because the views are changed here. Saving the path makes the
        // next initView load the local file instead of the remote URL.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(MineActivity.this, "", 101);
                ZlpSpUtil.put(LOCAL_AVATAR_PATH_KEY, localPath);
                // Decodes the new file at 90 by 90 for the head view.
                FrescoHelper.loadResizeImage(mHeadIv, FrescoHelper.getFileUri(localPath), 90, 90);
            }
        });
    }

    @Override
    public void onAvatarChangedFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(MineActivity.this, "", 101);
                toast("网络请求失败，请稍后再试", false);
            }
        });
    }

    @Override
    public void onEditInfoSuccess() {

    }

    @Override
    public void onEditInfoFailed() {

    }

    @Override
    protected void initView() {
        UserInfoResult.UserInfo userInfo = LoginSpUtil.getUserInfo();
        if (userInfo == null) {
            return;
        }
        String user_mobile = userInfo.getUser_mobile();
        // Masks the middle four digits. For example, 12345678901 becomes 123****8901 through
        // substring(0,3) and substring(7,11), which needs at least 11 characters.
        String phoneNumber = user_mobile.substring(0, 3) + "****" + user_mobile.substring(7, 11);
        mPhoneNumTv.setText(phoneNumber);
        mTempAvatarPath = ZlpSpUtil.get(LOCAL_AVATAR_PATH_KEY, "");
        ZlpLog.d(TAG, "localPath =" + mTempAvatarPath);
        // A stored path is used only while the file still exists. Otherwise the remote avatar URL
        // from the cached user info is shown.
        if (!TextUtils.isEmpty(mTempAvatarPath) && new File(mTempAvatarPath).exists()) {
            mHeadIv.setImageURI(FrescoHelper.getFileUri(mTempAvatarPath));
        } else {
            mHeadIv.setImageURI(Uri.parse(userInfo.getUser_avatar()));
        }
        String user_name = userInfo.getUser_name();
        // An empty name hides the label instead of showing a blank line.
        if (TextUtils.isEmpty(user_name)) {
            mUserNickNameTv.setVisibility(View.GONE);
        } else {
            mUserNickNameTv.setVisibility(View.VISIBLE);
            mUserNickNameTv.setText(user_name);
        }

        if (mIsUserVerified) {
            mVerifiedTv.setText(mResource.getString(R.string.mine_verified));
            mVerifiedTv.setTextColor(mResource.getColor(R.color.colorMainText));
        } else {
            mVerifiedTv.setText(mResource.getString(R.string.mine_not_verified));
            mVerifiedTv.setTextColor(mResource.getColor(R.color.colorIdNotVerified));
        }
        Drawable drawable;
        if (mIsUserVerified) {
            drawable = getResources().getDrawable(R.mipmap.confirm_icon);
        } else {
            drawable = getResources().getDrawable(R.mipmap.change_icon);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size here. The icon is placed on the right.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mVerifiedTv.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes mMyMenuBeans, the list given to the adapter in initData. Four fixed
        // titles (contact service, log out, quick login, account cancellation) get built-in
        // actions. Any other title opens the item's url.
        ConfigInfoResult.ConfigInfo.MyMenuBean myMenuBean = mMyMenuBeans.get(position);
        String title = myMenuBean.getTitle();
        switch (title) {
            case "联系客服":
                makeCall();
                break;
            case "退出登录":
                showLogoutPop();
                break;
            case "快捷登录":
                Log.d(TAG, "快捷登录");
                startActivity(new Intent(MineActivity.this, MineQuickLoginActivity.class));
                break;
            case "用户注销":
                showCancellationPop();
                break;
            default:
                toWebPage(myMenuBean.getUrl());
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the logout dialog's buttons. Confirm calls MinePresenter.logout and,
        // without waiting for a result, clears the stored user info, the avatar path, the bind
        // flags, every key held by KeyOrderManager and the saved config, and sets
        // bind_sequence_jpush to -1.
        switch (v.getId()) {
            case R.id.right_btn_tv:
                mAlertDialog.dismiss();
                break;
            case R.id.left_btn_tv:
                getPresenter().logout();
                mAlertDialog.dismiss();
                LoginSpUtil.cleanUserInfo();
                ZlpSpUtil.remove(LOCAL_AVATAR_PATH_KEY);
                ZlpSpUtil.put("bind_device", false);
                ZlpSpUtil.put("bind_number_jpush", false);
                ZlpSpUtil.put("bind_number", " ");
                (new KeyOrderManager()).removeAllKey();
                ConfigUtil.saveConfigInfo(null);
                ZlpSpUtil.put("bind_sequence_jpush", -1);
                ZlpLog.d(TAG, "logout");
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserInfo(final UserInfoResult.UserInfo userInfo) {
        // Refreshed before initView is posted, so the verification label and icon match the newly
        // fetched state.
        mIsUserVerified = LoginSpUtil.getIdCertified();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initView();
                // initView has just reloaded mTempAvatarPath from preferences. An empty value
                // means no local copy is recorded, so a download starts once storage permission is
                // granted and the user info holds a valid avatar URL.
                if (TextUtils.isEmpty(mTempAvatarPath)) {
                    try {
                        new PermissionUtils().checkStorage(MineActivity.this, new PermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionResult(boolean isAllGranted) {
                                if (isAllGranted && StringUtil.isStringValid(userInfo.getUser_avatar())) {
                                    // The resulting path comes back through
                                    // onDownloadAvatarSuccess.
                                    mUserInfoPresenter.downloadAvatarToLocal(userInfo.getUser_avatar(), LOCAL_AVATAR_PATH);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadAvatarSuccess(String localPath) {
        // Only the path is stored. The head view keeps its current image until the next initView.
        ZlpSpUtil.put(LOCAL_AVATAR_PATH_KEY, localPath);
    }

    @Override
    public void onLogoutSuccess() {
        // Repeats the same local cleanup as the confirm button in onClick, then opens
        // LoginActivity and finishes this screen.
        LoginSpUtil.cleanUserInfo();
        //logout
        ZlpSpUtil.remove(MineActivity.LOCAL_AVATAR_PATH_KEY);
        ZlpSpUtil.put("bind_device", false);
        ZlpSpUtil.put("bind_number_jpush", false);
        ZlpSpUtil.put("bind_number", " ");
        (new KeyOrderManager()).removeAllKey();
        ConfigUtil.saveConfigInfo(null);
        ZlpSpUtil.put("bind_sequence_jpush", -1);
        ZlpLog.d(TAG, "logout");
        Intent intent = new Intent(MineActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLogoutFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failure only shows a toast, posted to the UI thread.
                toast("网络请求失败，请稍后再试", false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().popOneActivity(this);
    }

}

/*
 * Fetches user info and avatar files through UserInfoModel and hands the results to an optional
 * View. The user-info response arrives as a raw string. It is checked for an empty data field,
 * parsed with Gson into UserInfoResult, saved through LoginSpUtil and only then shown. A finished
 * avatar download is reported as the saved file's absolute path. With the no-argument constructor
 * there is no View, so user info is still saved but nothing is shown.
 */
package com.seltevik.smartims.common.userinfo;

import android.util.Log;

import cn.finalteam.toolsfinal.StringUtils;

import com.google.gson.Gson;
import com.seltevik.baselibrary.http.DownloadCallback;
import com.seltevik.baselibrary.http.HttpUtils;
import com.seltevik.smartims.http.ZlpHttpCallbackString;
import com.seltevik.smartims.ui.login.UserInfoResult;
import com.seltevik.smartims.util.LoginSpUtil;

import java.io.File;

import org.json.JSONObject;

public class UserInfoPresenter implements UserInfoContract.Presenter {
    private static final String TAG = "UserInfoPresenter";

    private UserInfoContract.Model mModel;
    private UserInfoContract.View mView;

    public UserInfoPresenter() {
        mModel = new UserInfoModel();
    }

    public UserInfoPresenter(UserInfoContract.View view) {
        // Runs first so that mModel exists before the view is stored and any request is made.
        this();
        mView = view;
    }

    @Override
    public void getUserInfo() {
        Log.d(TAG, "getUserInfo");
        // The UserInfoResult type argument matters: the parse below passes this callback to
        // HttpUtils.analysisClazzInfo to get the class for Gson.
        mModel.getUserInfo(new ZlpHttpCallbackString<UserInfoResult>(true) {

            @Override
            protected void onSuccess(String msg, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An empty data string returns here without saving anything. A missing data
                    // key makes getString throw, and the catch below only logs it, so neither case
                    // reaches the View.
                    if(StringUtils.isEmpty(jsonObject.getString("data"))) {
                        return;
                    }
                    Gson gson = new Gson();
                    UserInfoResult userInfoResult = (UserInfoResult) gson.fromJson(response, HttpUtils.analysisClazzInfo(this));
                    if (userInfoResult != null) {
                        UserInfoResult.UserInfo data = userInfoResult.getData();
                        if (data != null) {
                            // Saved before the View is told, and saved even when there is no View.
                            LoginSpUtil.saveUserInfo(data);
                            if (mView != null) {
                                mView.onUserInfo(data);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // Failures are only logged; the View gets no call.
                Log.d(TAG, "getUserInfo onError=" + e.getMessage());
            }
        });
    }

    @Override
    public void downloadAvatarToLocal(String avatarUrl, String filePath) {
        mModel.downloadAvatarToLocal(avatarUrl, filePath, new DownloadCallback() {
            @Override
            public void onDownloadSuccess(File file) {
                if (mView != null) {
                    String absolutePath = file.getAbsolutePath();
                    mView.onDownloadAvatarSuccess(absolutePath);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }
}

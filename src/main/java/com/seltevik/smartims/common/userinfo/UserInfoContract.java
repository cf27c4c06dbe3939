/*
 * Groups the three MVP interfaces for loading the current user's info and saving their avatar
 * locally. The presenter asks the Model, the Model answers through HTTP and download callbacks,
 * and the presenter passes the results to the View.
 */
package com.seltevik.smartims.common.userinfo;

import com.seltevik.baselibrary.http.DownloadCallback;
import com.seltevik.smartims.http.ZlpHttpCallbackString;
import com.seltevik.smartims.ui.login.UserInfoResult;

/**
 * 用户信息共同接口
 */
public class UserInfoContract {

    public interface Model {
        void getUserInfo(ZlpHttpCallbackString callback);
        void downloadAvatarToLocal(String avatarUrl, String filePath, DownloadCallback callback);
    }

    public interface Presenter {
        void getUserInfo();
        void downloadAvatarToLocal(String avatarUrl, String filePath);
    }

    public interface View {
        void onUserInfo(UserInfoResult.UserInfo userInfo);
        void onDownloadAvatarSuccess(String avatarPath);
    }
}

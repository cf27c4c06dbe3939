/*
 * Thin Model that forwards both requests to ApiController with their arguments and callbacks
 * unchanged, so any parsing and result handling stays in the callbacks the presenter supplies.
 */
package com.seltevik.smartims.common.userinfo;

import com.seltevik.baselibrary.http.DownloadCallback;
import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.http.ZlpHttpCallbackString;

public class UserInfoModel implements UserInfoContract.Model {

    @Override
    public void getUserInfo(ZlpHttpCallbackString callback) {
        ApiController.getUserInfo(callback);
    }

    @Override
    public void downloadAvatarToLocal(String avatarUrl, String filePath, DownloadCallback callback) {
        ApiController.download(avatarUrl, filePath, callback);
    }

}

/*
 * Implements the mine screen's data access as thin forwarders. Every method except upload passes
 * its arguments unchanged to the matching static ApiController call. upload hands the local file
 * to a new UploadManager. No state is kept between calls, and results reach the caller only
 * through the supplied callbacks.
 */
package com.seltevik.smartims.ui.mine;

import com.seltevik.smartims.common.upload.UploadManager;
import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.http.ZlpHttpCallback;
import com.seltevik.smartims.http.ZlpHttpCallbackString;
import com.seltevik.smartims.http.ZlpHttpCallbackAdConfig;
import com.seltevik.smartims.http.ZlpHttpCallbackAdReport;

public class MineModel implements MineContract.Model {
    @Override
    public void upload(String token, String localPath, UploadManager.UploadCallback callback) {
        // The token argument is not used; uploadAvatar receives only the path and the callback.
        new UploadManager().uploadAvatar(localPath, callback);
    }

    @Override
    public void editUserInfo(String params, ZlpHttpCallback callback) {
        ApiController.editUserInfo(params, callback);
    }

    @Override
    public void logout(ZlpHttpCallbackString callback) {
        ApiController.logout(callback);
    }

    @Override
    public void cancellation(ZlpHttpCallbackString callback) {
        ApiController.cancellation(callback);
    }

    @Override
    public void assistant(ZlpHttpCallbackString callback) {
        ApiController.assistant(callback);
    }

    @Override
    public void getAdCfg(ZlpHttpCallbackAdConfig callback) {
        ApiController.getAdCfg(callback);
    }

    @Override
    public void reportAd(String ad_id, String action, String create_time, String sign, ZlpHttpCallbackAdReport callback) {
        ApiController.reportAd(ad_id,action,create_time,sign,callback);
    }
}

/*
 * Carries out the main screen's network work by passing each request to ApiController. updateApp
 * builds a fixed APK path, makes sure the folder exists and removes any earlier file, then starts
 * the download. getConfigInfo reads the cached ConfigInfo and sends its section versions with each
 * request. When nothing is cached, every section version is sent as 0.
 */
package com.seltevik.smartims.ui.main;

import android.os.Environment;
import android.util.Log;

import com.seltevik.baselibrary.http.DownloadCallback;
import com.seltevik.baselibrary.utils.FileUtil;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.common.ConfigInfoResult;
import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.http.ZlpHttpCallback;
import com.seltevik.smartims.http.ZlpHttpCallbackString;
import com.seltevik.smartims.util.ConfigUtil;

import java.io.File;

public class MainModel implements MainContract.Model {
    private static final String TAG = "MainModel";

    @Override
    public void requestKeys(ZlpHttpCallback callback) {
        ApiController.requestKeys(callback);
    }

    @Override
    public void updateApp(String apkUrl, DownloadCallback callback) {
        Log.d(TAG,"SHJupdateAppe url=" + apkUrl);
        try {
            // The path is external storage, then a folder named after the package, then
            // heyzhima.apk, so every update writes to the same file.
            String filepath = Environment.getExternalStorageDirectory()
                    + File.separator + ZlpApplication.getInstance().getPackageName() + File.separator + "heyzhima.apk";
            File apkFile = new File(filepath);
            FileUtil.createFolder(apkFile.getParentFile().getAbsolutePath());
            // Clears any APK left from an earlier update before the download writes to the same
            // path.
            FileUtil.delete(apkFile);
            ApiController.download(apkUrl, filepath,callback);

        }catch (Exception e){
            Log.d(TAG,"SHJupdateAppe=" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void getConfigInfo(ZlpHttpCallbackString callback) {
        Log.d(TAG,"getConfigInfo version=" + ConfigUtil.getAppVersion());
        ConfigInfoResult.ConfigInfo configInfo = ConfigUtil.getConfigInfo();
        if (configInfo == null){
            // Argument order is pn, app version, my_menu, ad, cfg, contact; with no cached config,
            // every section version is 0.
            ApiController.getConfigInfo(0,ConfigUtil.getAppVersion(),0,0,0,0,callback);
        }else{
            // Same order as above, filled from the cached versions.
            ApiController.getConfigInfo(configInfo.getPn_ver(),ConfigUtil.getAppVersion(),configInfo.getMy_menu_ver(),configInfo.getAd_ver(),configInfo.getCfg_ver(),configInfo.getContact_ver(),callback);
        }
    }


}

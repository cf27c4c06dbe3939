/*
 * Declares the three roles of the main screen's MVP split. The view calls the presenter to fetch
 * keys, fetch config or update the app. The presenter asks the model to do the network work and
 * passes it a callback. Results from that callback go back to the view through its on* methods.
 * The nested interfaces are package-private, so only types in this package can implement them.
 */
package com.seltevik.smartims.ui.main;

import android.content.Context;

import com.seltevik.baselibrary.http.DownloadCallback;
import com.seltevik.smartims.base.BaseView;
import com.seltevik.smartims.common.ConfigInfoResult;
import com.seltevik.smartims.http.ZlpHttpCallback;
import com.seltevik.smartims.http.ZlpHttpCallbackString;

import java.util.List;

public class MainContract {
    interface Presenter {
        void requestKeys();                                    //请求钥匙列表
        void getConfigInfo(Context context);
        void updateApp(String apkUrl);                         //app版本更新
    }

    interface View extends BaseView {
        void onKeyRequest(List<KeyBean> keyBeanList);               //请求到钥匙列表
        void onKeyRequestFailed();
        void onNewAds(List<ConfigInfoResult.ConfigInfo.AdBean> adBeanList);         //有新的广告
        void onNewVersion(ConfigInfoResult.ConfigInfo.AppPkgBean appPkg);         //有新版本
        void onNewConfig(ConfigInfoResult.ConfigInfo.ConfigBean configBean);         //有新配置信息

        void onVideoRing(ConfigInfoResult.ConfigInfo.RingCallDataBean ringData);             //访客来临

        /**
         * MainPresenter calls this before the download starts. It then calls onAppUpdateSuccess or
         * onAppUpdateFailed from the download callback.
         */
        void onAppUpdating();
        void onAppUpdateSuccess();
        void onAppUpdateFailed();
    }

    interface Model {
        void requestKeys(ZlpHttpCallback callback);
        void updateApp(String apkUrl, DownloadCallback callback);
        void getConfigInfo(ZlpHttpCallbackString callback);
    }
}

/*
 * Drives the main screen: it fetches the key list, syncs server config with the cached copy, and
 * downloads and installs app updates, reporting each outcome to the view. Keys from the server are
 * reconciled with the local store through KeyOrderManager, so open counts survive a refresh. The
 * list handed to the view is ordered by open count, with a placeholder entry when it is empty.
 * Config replies are checked by hand, parsed with Gson, then merged section by section into the
 * cached ConfigInfo by version number and saved. Update downloads go through MainModel and end by
 * launching the installer.
 */
package com.seltevik.smartims.ui.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.finalteam.toolsfinal.StringUtils;

import com.google.gson.Gson;
import com.seltevik.baselibrary.http.DownloadCallback;
import com.seltevik.baselibrary.http.HttpUtils;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.base.BasePresenter;
import com.seltevik.smartims.common.ConfigInfoResult;
import com.seltevik.smartims.http.ZlpHttpCallback;
import com.seltevik.smartims.http.ZlpHttpCallbackString;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.SyncPhoneUtil;
import com.seltevik.smartims.util.SystemProgramUtils;
import com.seltevik.smartims.util.ZlpLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {
    private static final String TAG = "MainPresenter";
    private MainModel mMainModel = new MainModel();
    private KeyOrderManager mKeyOrderManager = new KeyOrderManager();

    /**
     * 获取钥匙列表
     */
    @Override
    public void requestKeys() {
        mMainModel.requestKeys(new ZlpHttpCallback<KeyResult>(false) {
            @Override
            public void onSuccess(String message, KeyResult data) {
                // A null result ends here, and the view receives no callback.
                if (data == null)
                    return;
                // Collects the uids the server still grants, to compare with the stored rows.
                List<String> uids = new ArrayList<>();
                for (KeyBean key : data.getData() == null ? new ArrayList<KeyBean>() : data.getData()) {
                    uids.add(key.getGate_uid());
                }
                // Must run before insertKeys. For example, if A (count 3) and B are stored and the
                // server returns A and C, then B is removed, A is re-inserted with 3, and C is
                // inserted as received.
                for (KeyBean stored : mKeyOrderManager.getKeys()) {    // 删除已收回的钥匙, 其余保留开门次数
                    if (!uids.contains(stored.getGate_uid())) {
                        mKeyOrderManager.removeKey(stored.getGate_uid());
                    }
                }
                mKeyOrderManager.insertKeys(data.getData());
                // Reads back from the store rather than using the server list, so the order comes
                // from the saved open counts.
                List<KeyBean> dataList = mKeyOrderManager.getOrderedKeys();    // 按开门次数排序
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                if (dataList.size() == 0) {      // 空key，显示添加入口
                    // The placeholder KeyBean("", "") becomes the only entry.
                    dataList.add(new KeyBean("", ""));
                }
                getView().onKeyRequest(dataList);
            }

            @Override
            public void onError(Exception e) {
                getView().onKeyRequestFailed();
            }

            @Override
            protected void onSuccessWithoutData() {
                super.onSuccessWithoutData();
                List<KeyBean> dataList = new ArrayList<>();
                mKeyOrderManager.removeAllKey();

                // dataList is always empty at this point, so the placeholder is always added.
                if (dataList.size() == 0) {      // 空key，显示添加入口
                    dataList.add(new KeyBean("", ""));
                }
                getView().onKeyRequest(dataList);
            }
        });
    }

    @Override
    public void getConfigInfo(final Context context) {
        ZlpLog.d(TAG,"getConfigInfo");
        mMainModel.getConfigInfo(new ZlpHttpCallbackString<ConfigInfoResult>(false) {
            @Override
            protected void onSuccess(String message, String data) {
                try {
                    // The raw string is parsed once just to check that the "data" field is not
                    // empty; a missing field throws and lands in the catch below.
                    JSONObject object = new JSONObject(data);
                    if (!StringUtils.isEmpty(object.getString("data"))) {
                        // The target class comes from HttpUtils.analysisClazzInfo applied to this
                        // callback, and only the inner ConfigInfo is merged.
                        final ConfigInfoResult configInfoResult = (ConfigInfoResult) new Gson().fromJson(data, HttpUtils.analysisClazzInfo(this));
                        onConfigChanged(configInfoResult.getData(), context);
                    }
                } catch (Exception e) {
                    ZlpLog.d(TAG,"getConfigInfo e=" + e.getMessage());
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Exception exception) {
                ZlpLog.d(TAG,"onError=" + exception.getMessage());
            }
        });
    }

    @Override
    public void updateApp(String apkUrl) {
        // An empty or null URL reports failure at once, without calling onAppUpdating.
        if (TextUtils.isEmpty(apkUrl)) {
            getView().onAppUpdateFailed();
            return;
        }

        getView().onAppUpdating();

        mMainModel.updateApp(apkUrl, new DownloadCallback() {

            @Override
            public void onDownloadSuccess(File file) {
                ZlpLog.d(TAG,"updateApp onDownloadSuccess");
                getView().onAppUpdateSuccess();
                // The view hears of success before the installer is launched with the downloaded
                // file.
                SystemProgramUtils.InstallApk(ZlpApplication.getInstance(), file);
            }


            @Override
            public void onProgress(int progress) {
            }


            @Override
            public void onError(Exception e) {
                super.onError(e);
                ZlpLog.d(TAG,"updateApp Error=" + e.getMessage());
                getView().onAppUpdateFailed();
            }

        });

    }

    /**
     * Merges the server's config into the cached one section by section. Each section is replaced
     * only when the server's version is higher, and the result is saved.
     */
    private void onConfigChanged(final ConfigInfoResult.ConfigInfo configInfo, final Context context){
        ConfigInfoResult.ConfigInfo selfConfig = ConfigUtil.getConfigInfo();
        // With no cache, versions start at 0 and app_ver at the installed version, so every server
        // section with a positive version counts as new.
        if (selfConfig == null){
            selfConfig = new ConfigInfoResult.ConfigInfo();
            selfConfig.setAd_ver(0);
            selfConfig.setApp_ver(ConfigUtil.getAppVersion());
            selfConfig.setPn_ver(0);
            selfConfig.setMy_menu_ver(0);
            selfConfig.setCfg_ver(0);
        }

        // For example, server menu version 3 against cached 2 replaces the menu and sets the
        // cached version to 3.
        if (configInfo.getMy_menu_ver() > selfConfig.getMy_menu_ver()) {    // 我的菜单是否有变化
            selfConfig.setMy_menu(configInfo.getMy_menu());
            selfConfig.setMy_menu_ver(configInfo.getMy_menu_ver());
        }

        if (configInfo != null) {
            if (configInfo.getPn_ver() > selfConfig.getPn_ver()) {    // 隐私声明是否有变化
                selfConfig.setPn_ver(configInfo.getPn_ver());
                if (configInfo.getPrivacy_notice() != null) {
                    selfConfig.setPrivacy_notice(configInfo.getPrivacy_notice());
                }
            }

            // The view is told first; then the config block and several of its URLs and the
            // hotline are also saved one by one through ConfigUtil.
            if (configInfo.getCfg_ver() > selfConfig.getCfg_ver()) {    // 配置信息是否有变化
                getView().onNewConfig(configInfo.getConfig_info());
                selfConfig.setConfig_info(configInfo.getConfig_info());
                selfConfig.setCfg_ver(configInfo.getCfg_ver());

                ConfigUtil.saveServiceHotLine(configInfo.getConfig_info().getService_phone());
                ConfigUtil.saveApplyKeyUrl(configInfo.getConfig_info().getApplykey().getUrl());
                ConfigUtil.saveNoticeUrl(configInfo.getConfig_info().getNotice().getUrl());
                ConfigUtil.saveDiscoverUrl(configInfo.getConfig_info().getBtn_discover().getUrl());
                ConfigUtil.saveIdCertificationUrlV2(configInfo.getConfig_info().getCertificationV2().getUrl());
                ConfigUtil.saveHoldpicUrl(configInfo.getConfig_info().getHoldpic().getUrl());
            }

            if (configInfo.getContact_ver() > selfConfig.getContact_ver()) {    // ucpaas通讯录是否有变化
                selfConfig.setUcpaas_contact(configInfo.getUcpaas_contact());
                selfConfig.setContact_ver(configInfo.getContact_ver());

                    // Posted to the main looper, so checkSyncPhoneVersion runs on the main thread
                    // whatever thread this callback runs on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new SyncPhoneUtil().checkSyncPhoneVersion(context,configInfo.getUcpaas_contact());
                        }
                    });
            }

            if (configInfo.getAd_ver() > selfConfig.getAd_ver()) {    // 广告是否有变化
                getView().onNewAds(configInfo.getAd());
                selfConfig.setAd(configInfo.getAd());
                selfConfig.setAd_ver(configInfo.getAd_ver());
            }

            // new_ad has no version number: any non-empty list replaces the cached one.
            List<ConfigInfoResult.ConfigInfo.NewAdBean> newAd = configInfo.getNew_ad();
            if (newAd != null && newAd.size() != 0) {
                selfConfig.setNew_ad(newAd);
            }

            // Versions are compared with String.compareTo, character by character; for example
            // "2.0" is greater than "1.9".
            if (configInfo.getApp_ver().compareTo(selfConfig.getApp_ver()) > 0) {      // 是否有新版本
                try {
                    // A view exception is caught here, so the merged config is still saved below.
                    getView().onNewVersion(configInfo.getApp_pkg());
                }catch (Exception e){
                    ZlpLog.d(TAG,"onNewVersion e=" + e.getMessage());
                    e.printStackTrace();
                }

            }

            // Saved only after every section has been merged; ring call data is passed to the view
            // but not stored.
            ConfigUtil.saveConfigInfo(selfConfig);

            ConfigInfoResult.ConfigInfo.RingCallDataBean ring_call_datas = configInfo.getRing_call_data();
            if (ring_call_datas != null) {
                getView().onVideoRing(ring_call_datas);
            }
        }
    }
}

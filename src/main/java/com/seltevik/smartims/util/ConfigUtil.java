/*
 * Static accessors over ZlpSpUtil key-value storage for settings the server sends. Each value sits
 * under a fixed key string. Getters fall back to "" for the addresses, the hotline and the push
 * id, and to "0" for the six ad settings. The config object goes through Gson in both directions,
 * so saving and reading rely on the same ConfigInfo class. MinePresenter.saveAdConfig writes all
 * six ad values in one pass.
 */
package com.seltevik.smartims.util;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.common.ConfigInfoResult;

/**
 * 保存服务端下发的配置信息
 *
 * The config object is kept as its JSON text; the addresses, the hotline, the push id and the
 * ad platform settings as plain strings.
 */
public class ConfigUtil {

    /**
     * These strings are the stored names, so renaming one leaves values saved under the old name
     * unreachable.
     */
    private static final String CONFIG_INFO = "config info";
    private static final String JPUSH_REGISTRATION_ID = "jpush registration id";
    private static final String SERVICE_HOTLINE = "service hotline";
    private static final String APPLY_KEY_URL = "apply key url";
    private static final String NOTICE_URL = "notice url";
    private static final String DISCOVER_URL = "discover url";
    private static final String ID_CERTIFICATION_URL_V2 = "id certification url v2";
    private static final String HOLDPIC_URL = "holdpic url";
    // 广告位展示的平台类型：开屏、banner、弹窗
    private static final String AD_FLATFORM = "ad flatform";
    /**
     * Each platform key pairs with the adnet key that follows it, for the splash, banner and
     * pop-up slots in turn.
     */
    private static final String AD_ADNET = "ad adnet";
    private static final String BANNER_AD_FLATFORM = "banner ad flatform";
    private static final String BANNER_AD_ADNET = "banner ad adnet";
    private static final String TAN_AD_FLATFORM = "tan ad flatform";
    private static final String TAN_AD_ADNET = "tan ad adnet";

    /**
     * @return the stored config, or null when none is stored
     */
    public static ConfigInfoResult.ConfigInfo getConfigInfo() {
        // An empty stored string means no config, which is what saveConfigInfo(null) writes.
        String json = ZlpSpUtil.get(CONFIG_INFO, "");
        // Gson builds a new object on every call, so edits to the returned object are not kept
        // until saveConfigInfo is called.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ConfigInfoResult.ConfigInfo.class);
    }

    /**
     * null clears the stored config.
     */
    public static void saveConfigInfo(ConfigInfoResult.ConfigInfo configInfo) {
        ZlpSpUtil.put(CONFIG_INFO, configInfo == null ? "" : new Gson().toJson(configInfo));
    }

    /**
     * @return this app's versionName, "" if it can't be read
     */
    public static String getAppVersion() {
        ZlpApplication app = ZlpApplication.getInstance();
        try {
            // Flag 0 asks only for basic package info; versionName may be null if the manifest
            // sets none, hence the check below.
            String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getJpushRegistrationId() {
        // Gives "" until a registration id has been saved.
        return ZlpSpUtil.get(JPUSH_REGISTRATION_ID, "");
    }

    public static void saveJpushRegistrationId(String registrationId) {
        // The id is stored as given, with no check for empty values.
        ZlpSpUtil.put(JPUSH_REGISTRATION_ID, registrationId);
    }

    public static String getServiceHotLine() {
        // Gives "" when no hotline was ever saved, so callers test for an empty string.
        return ZlpSpUtil.get(SERVICE_HOTLINE, "");
    }

    public static void saveServiceHotLine(String hotLine) {
        ZlpSpUtil.put(SERVICE_HOTLINE, hotLine);
    }

    /**
     * Like the other address getters, this gives "" until the server config has been saved.
     */
    public static String getApplyKeyUrl() {
        return ZlpSpUtil.get(APPLY_KEY_URL, "");
    }

    public static void saveApplyKeyUrl(String url) {
        ZlpSpUtil.put(APPLY_KEY_URL, url);
    }

    public static String getNoticeUrl() {
        return ZlpSpUtil.get(NOTICE_URL, "");
    }

    public static void saveNoticeUrl(String url) {
        ZlpSpUtil.put(NOTICE_URL, url);
    }

    public static String getDiscoverUrl() {
        return ZlpSpUtil.get(DISCOVER_URL, "");
    }

    public static void saveDiscoverUrl(String url) {
        ZlpSpUtil.put(DISCOVER_URL, url);
    }

    public static String getIdCertificationUrlV2() {
        return ZlpSpUtil.get(ID_CERTIFICATION_URL_V2, "");
    }

    public static void saveIdCertificationUrlV2(String url) {
        ZlpSpUtil.put(ID_CERTIFICATION_URL_V2, url);
    }

    public static void saveHoldpicUrl(String url) {
        ZlpSpUtil.put(HOLDPIC_URL, url);
    }

    /**
     * The ad settings are "0" until the ad config is fetched: "0" and "0" mean no ad.
     */
    public static String getAdConfigFlatForm() {
        // The "0" default matches what MinePresenter.adValue stores for a missing or blank slot,
        // so a fetch that returns nothing reads the same as no fetch at all.
        return ZlpSpUtil.get(AD_FLATFORM, "0");
    }

    /**
     * Splash slot, res_type 5 in the ad config reply.
     */
    public static void saveAdConfigFlatForm(String platform) {
        ZlpSpUtil.put(AD_FLATFORM, platform);
    }

    public static String getAdConfigAdNet() {
        return ZlpSpUtil.get(AD_ADNET, "0");
    }

    public static void saveAdConfigAdNet(String adnet) {
        ZlpSpUtil.put(AD_ADNET, adnet);
    }

    /**
     * Banner slot, res_type 4 in the ad config reply.
     */
    public static String getBannerAdConfigFlatForm() {
        return ZlpSpUtil.get(BANNER_AD_FLATFORM, "0");
    }

    public static void saveBannerAdConfigFlatForm(String platform) {
        ZlpSpUtil.put(BANNER_AD_FLATFORM, platform);
    }

    public static String getBannerAdConfigAdNet() {
        return ZlpSpUtil.get(BANNER_AD_ADNET, "0");
    }

    public static void saveBannerAdConfigAdNet(String adnet) {
        ZlpSpUtil.put(BANNER_AD_ADNET, adnet);
    }

    /**
     * Pop-up slot, res_type 6 in the ad config reply.
     */
    public static String getTanAdConfigFlatForm() {
        return ZlpSpUtil.get(TAN_AD_FLATFORM, "0");
    }

    public static void saveTanAdConfigFlatForm(String platform) {
        ZlpSpUtil.put(TAN_AD_FLATFORM, platform);
    }

    public static String getTanAdConfigAdNet() {
        return ZlpSpUtil.get(TAN_AD_ADNET, "0");
    }

    public static void saveTanAdConfigAdNet(String adnet) {
        // Values are stored as given; MinePresenter has already trimmed them and turned blanks
        // into "0".
        ZlpSpUtil.put(TAN_AD_ADNET, adnet);
    }
}

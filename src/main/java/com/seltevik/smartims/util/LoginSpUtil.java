/*
 * Keeps the signed-in user's profile, API token and login flags in the ZlpSpUtil key-value store,
 * and wipes them together on logout. saveUserInfo stores the profile and also sets the certified
 * and token-valid flags from it. cleanUserInfo clears token validity first, then removes the
 * profile, token, push alias, avatar path, binding values, local key store and config. Getters
 * fall back to defaults when nothing is stored: an empty string for text, false for flags, and
 * true for first login.
 */
package com.seltevik.smartims.util;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.ui.login.LoginPresenter;
import com.seltevik.smartims.ui.login.UserInfoResult;
import com.seltevik.smartims.ui.main.KeyOrderManager;
import com.seltevik.smartims.ui.mine.MineActivity;

/**
 * 保存登录的个人信息
 */

public class LoginSpUtil {
    private static final String TAG = "LoginSpUtil";

    /**
     * Keys for single values in the shared store; the profile itself is kept under a key derived
     * from its class name instead.
     */
    private static final String TOKEN = "api_token";
    private static final String ID_CERTIFIED = "id certified";
    private static final String FIRST_LOGIN = "first login";
    private static final String USER_MOBILE = "user mobile";
    private static final String TOKEN_VALID = "api_token_valid";

    public static UserInfoResult.UserInfo getUserInfo() {
        // The profile is keyed by the UserInfo class's simple name, so saveUserInfo, getUserInfo
        // and cleanUserInfo all reach the same entry through that expression.
        return (UserInfoResult.UserInfo) ZlpSpUtil.readObject(UserInfoResult.UserInfo.class.getSimpleName());
    }

    public static void saveUserInfo(UserInfoResult.UserInfo data) {
        ZlpSpUtil.saveObject(UserInfoResult.UserInfo.class.getSimpleName(), data);
        // Both data and its certify value must be non-null because both are dereferenced here;
        // only the exact string "Y" counts as certified, and any other value stores false.
        saveIdCertified(data.getUser_certify().equals("Y"));
        setTokenValid(true);
    }

    public static void cleanUserInfo() {
        Log.d(TAG,"cleanUserInfo");
        // Token validity is set to false before the other entries are removed, so getTokenValid
        // already reports false while the rest is being cleared.
        setTokenValid(false);
        ZlpSpUtil.remove(UserInfoResult.UserInfo.class.getSimpleName());
        saveToken("");
        JPushInterface.deleteAlias(ZlpApplication.getInstance(), LoginPresenter.sequence);
        ZlpSpUtil.remove(MineActivity.LOCAL_AVATAR_PATH_KEY);
        // The binding entries are overwritten with fixed values rather than removed, so later
        // reads return false, a single space or -1 instead of a caller's default.
        ZlpSpUtil.put("bind_device",false);
        ZlpSpUtil.put("bind_number_jpush", false);
        ZlpSpUtil.put("bind_number", " ");
        ZlpSpUtil.put("bind_sequence_jpush", -1);
        // 删除密码箱数据库
        new KeyOrderManager().removeAllKey();
        // 清空配置文件
        ConfigUtil.saveConfigInfo(null);
    }

    public static void saveToken(String data) {
        ZlpSpUtil.put(TOKEN, data);
    }

    public static String getToken() {
        return ZlpSpUtil.get(TOKEN, "");
    }

    public static void saveUserMobile(String userMobile) {
        ZlpSpUtil.put(USER_MOBILE, userMobile);
    }

    public static String getUserMobile() {
        return ZlpSpUtil.get(USER_MOBILE, "");
    }

    public static boolean getIdCertified() {
        return ZlpSpUtil.get(ID_CERTIFIED, false);
    }

    public static void saveIdCertified(boolean idCertified) {
        ZlpSpUtil.put(ID_CERTIFIED, idCertified);
    }


    public static boolean getFirstLogin() {
        // Defaults to true, so a device with no stored value counts as a first login until
        // saveFirstLogin(false) is called.
        return ZlpSpUtil.get(FIRST_LOGIN, true);
    }

    public static void saveFirstLogin(boolean firstLogin) {
        ZlpSpUtil.put(FIRST_LOGIN, firstLogin);
    }

    public static boolean getTokenValid() {
        return ZlpSpUtil.get(TOKEN_VALID, false);
    }

    public static void setTokenValid(boolean result) {
        ZlpSpUtil.put(TOKEN_VALID, result);
    }
}

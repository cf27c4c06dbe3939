package com.seltevik.smartims.ui.mine;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevik.smartims.base.BasePresenter;
import com.seltevik.smartims.common.upload.UploadManager;
import com.seltevik.smartims.common.upload.UploadResult;
import com.seltevik.smartims.http.ZlpHttpCallback;
import com.seltevik.smartims.http.ZlpHttpCallbackString;
import com.seltevik.smartims.http.ZlpHttpCallbackAdConfig;
import com.seltevik.smartims.http.ZlpHttpCallbackAdReport;
import com.seltevik.smartims.ui.bean.QuestionBean;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.ZlpLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile, FAQ and ad presenter. WelcomeActivity and MainActivity use it without attach for
 * getAdCfg and reportAd, so those two never touch getView(); the others skip the view once it is
 * detached.
 */
public class MinePresenter extends BasePresenter<MineContract.View> implements MineContract.Presenter {
    private static final String TAG = "MinePresenter";

    private MineContract.Model mModel;

    public MinePresenter() {
        mModel = new MineModel();
    }

    @Override
    public void upload(final String filePath) {
        mModel.upload(LoginSpUtil.getToken(), filePath, new UploadManager.UploadCallback<UploadResult.DataBean>() {
            @Override
            public void onUploadSuccess(UploadResult.DataBean data) {
                MineContract.View view = getView();
                if (view != null) {
                    view.onAvatarChangedSuccess(filePath);
                }
            }

            @Override
            public void onUploadError(int errorCode, String errorMsg) {
                ZlpLog.d(TAG, "upload error " + errorCode + " " + errorMsg);
                onUploadFailed();
            }
        });
    }

    @Override
    public void onUploadFailed() {
        MineContract.View view = getView();
        if (view != null) {
            view.onAvatarChangedFailed();
        }
    }

    /**
     * Sets the user's avatar to url; params is the JSON object {"user_avatar": url}.
     */
    @Override
    public void editUserInfo(String url, AvatarTokenResult avatarTokenResult) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_avatar", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mModel.editUserInfo(params.toString(), new ZlpHttpCallback<Object>() {
            @Override
            protected void onSuccess(String msg, Object data) {
                MineContract.View view = getView();
                if (view != null) {
                    view.onEditInfoSuccess();
                }
            }

            @Override
            protected void onSuccessWithoutData() {
                onSuccess("", null);
            }

            @Override
            public void onError(Exception e) {
                MineContract.View view = getView();
                if (view != null) {
                    view.onEditInfoFailed();
                }
            }
        });
    }

    @Override
    public void logout() {
        mModel.logout(new LogoutCallback());
    }

    /**
     * 注销账号; the view hears the result the same way as for logout.
     */
    @Override
    public void cancellation() {
        mModel.cancellation(new LogoutCallback());
    }

    private class LogoutCallback extends ZlpHttpCallbackString<Object> {
        @Override
        protected void onSuccess(String msg, String result) {
            MineContract.View view = getView();
            if (view != null) {
                view.onLogoutSuccess();
            }
        }

        @Override
        protected void onSuccessWithoutData(String msg, String result) {
            onSuccess(msg, result);
        }

        @Override
        public void onError(Exception e) {
            MineContract.View view = getView();
            if (view != null) {
                view.onLogoutFailed();
            }
        }
    }

    /**
     * 常见问题: "data" is a list of {title, answer}; an empty one gives an empty list.
     */
    @Override
    public void assistant() {
        mModel.assistant(new ZlpHttpCallbackString<Object>() {
            @Override
            protected void onSuccess(String msg, String result) {
                ArrayList<QuestionBean> beans;
                try {
                    String data = new JSONObject(result).optString("data");
                    beans = TextUtils.isEmpty(data) ? null : new Gson().<ArrayList<QuestionBean>>fromJson(data,
                            new TypeToken<ArrayList<QuestionBean>>() {
                            }.getType());
                } catch (Exception e) {
                    onError(e);
                    return;
                }
                MineContract.View view = getView();
                if (view != null) {
                    view.onAssistantSuccess(beans != null ? beans : new ArrayList<QuestionBean>());
                }
            }

            @Override
            protected void onSuccessWithoutData(String msg, String result) {
                onSuccess(msg, result);
            }

            @Override
            public void onError(Exception e) {
                MineContract.View view = getView();
                if (view != null) {
                    view.onAssistantFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * Stores the ad platform settings that WelcomeActivity and MainActivity read on their next
     * ad choice. "data" is a list of {res_type, platform, adnet}: res_type 5 the splash, 4 the
     * banner, 6 the pop-up; a slot missing or empty is stored as "0", so no data means no ads.
     */
    @Override
    public void getAdCfg() {
        mModel.getAdCfg(new ZlpHttpCallbackAdConfig<Object>() {
            @Override
            protected void onSuccess(String message, String result) {
                try {
                    saveAdConfig(new JSONObject(result).optJSONArray("data"));
                } catch (Exception e) {
                    ZlpLog.d(TAG, "getAdCfg e=" + e.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                ZlpLog.d(TAG, "getAdCfg onError=" + e.getMessage());
            }
        });
    }

    static void saveAdConfig(JSONArray data) {
        JSONObject splash = slot(data, "5"), banner = slot(data, "4"), tan = slot(data, "6");
        ConfigUtil.saveAdConfigFlatForm(adValue(splash, "platform"));
        ConfigUtil.saveAdConfigAdNet(adValue(splash, "adnet"));
        ConfigUtil.saveBannerAdConfigFlatForm(adValue(banner, "platform"));
        ConfigUtil.saveBannerAdConfigAdNet(adValue(banner, "adnet"));
        ConfigUtil.saveTanAdConfigFlatForm(adValue(tan, "platform"));
        ConfigUtil.saveTanAdConfigAdNet(adValue(tan, "adnet"));
    }

    private static JSONObject slot(JSONArray data, String resType) {
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null && resType.equals(item.optString("res_type"))) {
                return item;
            }
        }
        return null;
    }

    private static String adValue(JSONObject data, String key) {
        if (data == null || data.isNull(key)) {
            return "0";
        }
        String value = data.optString(key).trim();
        return value.isEmpty() ? "0" : value;
    }

    /**
     * The callers pass codes, not what the contract's names say: event (1 click, 2 exposure,
     * 3 loaded), source (1 this app's ad, 2 GDT), the client "2", and slot (4 home banner,
     * 5 splash, 6 pop-up, as NewAdBean.res_type); they go to the server as they are. The reply is
     * not used.
     */
    @Override
    public void reportAd(String event, String source, String client, String slot) {
        mModel.reportAd(event, source, client, slot, new ZlpHttpCallbackAdReport<Object>() {
            @Override
            protected void onSuccess(String message, String data) {
            }

            @Override
            public void onError(Exception e) {
                ZlpLog.d(TAG, "reportAd onError=" + e.getMessage());
            }
        });
    }
}

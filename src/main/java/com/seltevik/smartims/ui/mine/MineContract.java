/*
 * Defines the three roles of the mine screen's MVP split. Model issues the network and upload
 * calls and reports back through callbacks. View receives outcomes and is implemented by
 * MineActivity. Presenter holds the operations the activity invokes, such as upload, logout and
 * cancellation. MineModel is the Model implementation.
 */
package com.seltevik.smartims.ui.mine;

import com.seltevik.smartims.base.BaseView;
import com.seltevik.smartims.common.upload.UploadManager;
import com.seltevik.smartims.http.ZlpHttpCallback;
import com.seltevik.smartims.http.ZlpHttpCallbackString;
import com.seltevik.smartims.http.ZlpHttpCallbackAdConfig;
import com.seltevik.smartims.http.ZlpHttpCallbackAdReport;
import com.seltevik.smartims.ui.bean.QuestionBean;

import java.util.ArrayList;

public class MineContract {

    public interface Model {
        /**
         * The token is part of the signature, but MineModel does not pass it on.
         */
        void upload(final String token, final String filePath, UploadManager.UploadCallback callback);

        void editUserInfo(String params, ZlpHttpCallback callback);

        void logout(ZlpHttpCallbackString callback);

        void cancellation(ZlpHttpCallbackString callback);

        void assistant(ZlpHttpCallbackString callback);
        /**
         * 获取广告配置信息
         */
        void getAdCfg(ZlpHttpCallbackAdConfig callback);

        /**
         * 广告上报点击计数和展现计数
         */
        void reportAd(String ad_id, String action, String create_time, String sign, ZlpHttpCallbackAdReport callback);
    }

    public interface View extends BaseView {
        /**
         * Receives the local path of the uploaded avatar, which MineActivity saves under
         * LOCAL_AVATAR_PATH_KEY and shows at once.
         */
        void onAvatarChangedSuccess(String localPath);

        void onAvatarChangedFailed();

        void onEditInfoSuccess();

        void onEditInfoFailed();

        /**
         * MineActivity reacts by clearing local login data and opening the login screen.
         */
        void onLogoutSuccess();

        void onLogoutFailed();

        void onAssistantFailed(String msg);

        void onAssistantSuccess(ArrayList<QuestionBean> beans);
    }

    public interface Presenter {

        void upload(String filePath);

        void onUploadFailed();

        void editUserInfo(String url,AvatarTokenResult avatarTokenResult);

        void logout();

        void cancellation();

        void assistant();

        /**
         * 获取广告配置信息
         */
        void getAdCfg();

        /**
         * 广告上报点击计数和展现计数
         */
        void reportAd(String ad_id, String action, String create_time, String sign);
    }
}

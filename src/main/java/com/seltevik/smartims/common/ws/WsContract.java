/*
 * Ties together the socket login: the presenter calls the model with a callback, and the
 * callback's outcome becomes onOpenSuccess or onOpenFailed on the view.
 */
package com.seltevik.smartims.common.ws;

import com.seltevik.smartims.base.BaseView;
import com.seltevik.smartims.http.OpenDoorHttpCallback;
import com.seltevik.smartims.ui.main.KeyBean;

/**
 * 长链接登录MVP接口
 */
public class WsContract {

    public interface View extends BaseView {
        void onOpenSuccess(WsResult result);
        void onOpenFailed(KeyBean keyBean);
    }

    public interface Presenter {
        /**
         * 用长链接返回的clientId向服务端登录, 绑定门禁
         */
        void wsLogin(String clientId, String gateId);
    }

    public interface Model {
        void wsLogin(String clientId, String gateId, OpenDoorHttpCallback callback);
    }
}

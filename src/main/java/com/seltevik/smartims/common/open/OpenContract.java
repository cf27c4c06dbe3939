/*
 * Declares the door-opening MVP contracts. The presenter takes a device UUID, the model sends it
 * with an OpenDoorHttpCallback, and the view is told of success with an OpenResult or of failure
 * with the matching KeyBean.
 */
package com.seltevik.smartims.common.open;

import com.seltevik.smartims.base.BaseView;
import com.seltevik.smartims.http.OpenDoorHttpCallback;
import com.seltevik.smartims.ui.main.KeyBean;

/**
 * 开门MVP接口
 */
public class OpenContract {

    public interface View extends BaseView{
        void onOpenSuccess(OpenResult result);
        /**
         * keyBean is null when no stored key matches the UUID.
         */
        void onOpenFailed(KeyBean keyBean);
    }

    public interface Presenter{
        void openDoor(String UUID);
    }

    public interface Model{
        void openDoor(String UUID, OpenDoorHttpCallback callback);
    }
}

/*
 * Groups the call screen's MVP contracts: the Model issues ring-up and hang-up requests with a
 * callback, and the Presenter exposes the same two actions.
 */
package com.seltevik.smartims.ui.call;

import com.seltevik.smartims.base.BaseView;
import com.seltevik.smartims.http.ZlpHttpCallback;

/**
 * 通话MVP接口
 */
public class CallContract {

    public interface Model {
        void ringUp(ZlpHttpCallback callback);

        void hangUp(ZlpHttpCallback callback);
    }

    public interface View extends BaseView {
    }

    public interface Presenter {

        void ringUp();

        void hangUp();
    }

}

/*
 * Presenter for the call screen that builds its own CallModel and, for ringUp and hangUp, sends
 * the request with an inline callback. Results are not passed on to the view: the success and
 * error handlers are empty, and the no-data success case only defers to ZlpHttpCallback's default.
 */
package com.seltevik.smartims.ui.call;

import com.seltevik.smartims.base.BasePresenter;
import com.seltevik.smartims.http.ZlpHttpCallback;

/**
 * MVP结构的逻辑层
 */
public class CallPresenter extends BasePresenter<CallContract.View> implements CallContract.Presenter {

    /**
     * Assigned in the constructor, so it is non-null for every presenter instance.
     */
    private CallContract.Model mModel;

    public CallPresenter() {
        mModel = new CallModel();
    }

    @Override
    public void ringUp() {
        mModel.ringUp(new ZlpHttpCallback() {

            @Override
            protected void onSuccess(String url, Object obj) {
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            protected void onSuccessWithoutData() {
                super.onSuccessWithoutData();
            }
        });
    }

    @Override
    public void hangUp() {
        mModel.hangUp(new ZlpHttpCallback() {

            @Override
            protected void onSuccess(String url, Object obj) {
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            protected void onSuccessWithoutData() {
                super.onSuccessWithoutData();
            }
        });
    }

}

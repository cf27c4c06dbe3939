/*
 * Runs the socket login: wsLogin logs the ids, hands them to WsModel and maps each callback
 * outcome to a view call. Success gives the parsed WsResult or null, and failure gives null.
 */
package com.seltevik.smartims.common.ws;

import android.util.Log;

import com.seltevik.smartims.http.OpenDoorHttpCallback;

public class WsPresenter implements WsContract.Presenter {

    private static final String TAG = "WsPresenter";
    private WsContract.Model mModel;
    private WsContract.View mView;

    public WsPresenter(WsContract.View view) {
        this.mView = view;
        mModel = new WsModel();
    }

    /**
     * 结果回调给View: 成功为服务端结果(无数据时为null), 失败时onOpenFailed(null)
     */
    @Override
    public void wsLogin(String clientId, String gateId) {
        Log.d(TAG, "wsLogin clientId=" + clientId + " gateId=" + gateId);
        // OpenDoorHttpCallback reads the WsResult type argument and parses the whole reply into it
        // for codes 200 and 404.
        mModel.wsLogin(clientId, gateId, new OpenDoorHttpCallback<WsResult>() {
            @Override
            protected void onSuccess(String msg, WsResult data) {
                Log.d(TAG, "msg=" + msg);
                if (mView != null) {
                    // A 404 also lands here, so the view must check the result's code before
                    // treating it as success.
                    mView.onOpenSuccess(data);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "Exception=" + e.getMessage());
                if (mView != null) {
                    mView.onOpenFailed(null);
                }
            }

            @Override
            protected void onSuccessWithoutData() {
                // The super call only logs.
                super.onSuccessWithoutData();
                Log.d(TAG, "onSuccessWithoutData");
                if (mView != null) {
                    mView.onOpenSuccess(null);
                }
            }
        });
    }
}

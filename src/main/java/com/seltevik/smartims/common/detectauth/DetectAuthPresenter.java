/*
 * Drives the face-recognition requests. Each presenter method builds a ZlpHttpCallback, hands it
 * to DetectAuthModel and forwards the outcome to the view. The view is stored as a plain BaseView
 * and cast inside each callback to the interface for that request, so the screen must implement
 * View for getBizToken, DetectInfoView for detectInfo, VerifyOneView for verifyOne and
 * FaceMatchView for faceMatch. If it does not, the cast throws ClassCastException. Every outcome
 * is also written to the log under one tag.
 */
package com.seltevik.smartims.common.detectauth;

import android.util.Log;

import com.seltevik.smartims.base.BaseView;
import com.seltevik.smartims.http.ZlpHttpCallback;

import java.util.HashMap;

public class DetectAuthPresenter implements DetectAuthContract.Presenter {

    private static final String TAG = "DetectAuthPresenter";
    /**
     * Each callback checks this for null before using it, so a missing view just skips delivery
     * instead of failing; nothing in this class clears it.
     */
    private BaseView mView;
    private DetectAuthContract.Model mModel;
    public DetectAuthPresenter(BaseView view) {
        this.mView = view;
        // Each presenter creates its own model; the model is stateless, so no instance needs to be
        // shared.
        mModel = new DetectAuthModel();
    }

    @Override
    public void getBizToken() {
        mModel.getBizToken(new ZlpHttpCallback<DetectAuthResult>() {
            @Override
            protected void onSuccess(String msg, DetectAuthResult data) {
                Log.d(TAG, "msg=" + msg);
                Log.d(TAG, "dataJson=" + data);
                if (mView != null){
                    ((DetectAuthContract.View)mView).onSuccess(data);
                }
            }

            @Override
            public void onError(Exception e) {
                // e.getMessage() is null for exceptions built without a message, so onFailed may
                // receive null here and in the other error paths.
                if (mView != null){
                    ((DetectAuthContract.View)mView).onFailed(e.getMessage());
                }
                Log.d(TAG, "Exception=" + e.getMessage());
            }

            // A reply without data is still reported as success, with a null result, so
            // View.onSuccess must accept null.
            @Override
            protected void onSuccessWithoutData() {
                super.onSuccessWithoutData();
                Log.d(TAG, "onSuccessWithoutData");
                if (mView != null){
                    ((DetectAuthContract.View)mView).onSuccess(null);
                }
            }
        });
    }

    @Override
    public void detectInfo(String mTicket) {
        Log.d(TAG, "detectInfo token=" + mTicket);
        // The ticket is passed on unchanged. Only onSuccess and onError are overridden, so a reply
        // without data is left to whatever ZlpHttpCallback does by default.
        mModel.detectInfo(new ZlpHttpCallback<DetectInfoResult>() {
            @Override
            protected void onSuccess(String msg, DetectInfoResult result) {
                Log.d(TAG, "detectInfo onSuccess msg=" + msg);
                Log.d(TAG, "detectInfo onSuccess dataJson=" + result);
                if (mView != null){
                    ((DetectAuthContract.DetectInfoView)mView).onSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "detectInfo onError e=" + e.getMessage());
                if (mView != null){
                    ((DetectAuthContract.DetectInfoView)mView).onFailed(e.getMessage());
                }
            }
        },mTicket);
    }

    @Override
    public void verifyOne(HashMap<String,String> params) {
        // The callback is raw, so data arrives as Object and is dropped. Both success paths hand
        // null to VerifyOneView, which learns only that the request succeeded.
        mModel.verifyOne(new ZlpHttpCallback() {
            @Override
            protected void onSuccess(String msg, Object data) {
                Log.d(TAG, "verifyOne OneonSuccess msg=" + msg);
                if (mView != null){
                    ((DetectAuthContract.VerifyOneView)mView).onSuccess(null);
                }
            }

            @Override
            protected void onSuccessWithoutData() {
                super.onSuccessWithoutData();
                Log.d(TAG, "verifyOne onSuccessWithoutData");
                if (mView != null){
                    ((DetectAuthContract.VerifyOneView)mView).onSuccess(null);
                }
            }


            @Override
            public void onError(Exception e) {
                Log.d(TAG, "verifyOne onError e=" + e.getMessage());
                if (mView != null){
                    ((DetectAuthContract.VerifyOneView)mView).onFailed(e.getMessage());
                }
            }
        },params);
    }

    @Override
    public void faceMatch(String faceFrameBase64, String certificationFrameBase64) {
        Log.d(TAG, "faceMatch");
        // The typed FaceMatchResult is passed to FaceMatchView unchanged, and the error path
        // reports the exception message through onFailed.
        mModel.faceMatch(new ZlpHttpCallback<FaceMatchResult>() {
            @Override
            protected void onSuccess(String msg, FaceMatchResult result) {
                Log.d(TAG, "faceMatch OneonSuccess msg=" + msg);
                Log.d(TAG, "faceMatch OneonSuccess dataJson=" + result);
                if (mView != null){
                    ((DetectAuthContract.FaceMatchView)mView).onSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if (mView != null){
                    ((DetectAuthContract.FaceMatchView)mView).onFailed(e.getMessage());
                }
                Log.d(TAG, "faceMatch onError e=" + e.getMessage());
            }


        },faceFrameBase64,certificationFrameBase64);
    }
}

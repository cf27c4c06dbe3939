/*
 * Declares the MVP contracts for the face-recognition flow. There are four view callbacks, one for
 * each request, a presenter with the four requests, and a model that sends each request with a
 * ZlpHttpCallback. The presenter casts its view to the interface that matches the request, so a
 * screen needs to implement only the interfaces for the requests it makes.
 */
package com.seltevik.smartims.common.detectauth;

import com.seltevik.smartims.base.BaseView;
import com.seltevik.smartims.http.ZlpHttpCallback;

import java.util.HashMap;

public class DetectAuthContract {

    public interface View extends BaseView{
        void onSuccess(DetectAuthResult result);
        void onFailed(String msg);
    }

    public interface DetectInfoView extends BaseView{
        void onSuccess(DetectInfoResult result);
        void onFailed(String msg);
    }

    public interface VerifyOneView extends BaseView{
        void onSuccess(VerifyOneResult result);
        void onFailed(String msg);
    }

    public interface FaceMatchView extends BaseView{
        void onSuccess(FaceMatchResult result);
        void onFailed(String msg);
    }

    /**
     * Results reach the caller only through the view's onSuccess or onFailed, never as return
     * values.
     */
    public interface Presenter{
        void getBizToken();
        void detectInfo(String mTicket);
        void verifyOne(HashMap<String, String> params);
        void faceMatch(String faceFrameBase64, String certificationFrameBase64);
    }

    public interface Model{
        void getBizToken(ZlpHttpCallback callback);
        void detectInfo(ZlpHttpCallback callback, String mTicket);
        void verifyOne(ZlpHttpCallback callback, HashMap<String, String> params);
        void faceMatch(ZlpHttpCallback callback,String faceFrameBase64, String certificationFrameBase64);
    }
}

/*
 * Implements the face-recognition model by passing each request and its callback straight to the
 * matching static ApiController method. It holds no state, so one instance can serve any number of
 * calls.
 */
package com.seltevik.smartims.common.detectauth;

import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.http.ZlpHttpCallback;

import java.util.HashMap;

/**
 *
 *  人脸识别接口api请求
 */
public class DetectAuthModel implements DetectAuthContract.Model {

    @Override
    public void getBizToken(ZlpHttpCallback callback) {
        ApiController.getBizToken(callback);
    }

    @Override
    public void detectInfo(ZlpHttpCallback callback, String mTicket) {
        ApiController.detectInfo(callback,mTicket);
    }

    @Override
    public void verifyOne(ZlpHttpCallback callback, HashMap<String, String> params) {
        ApiController.verifyOne(callback,params);
    }

    @Override
    public void faceMatch(ZlpHttpCallback callback, String faceFrameBase64, String certificationFrameBase64) {
        // Both frames are passed on as Base64 text exactly as given, so any encoding must happen
        // before the presenter is called.
        ApiController.faceMatch(callback,faceFrameBase64,certificationFrameBase64);
    }
}

/*
 * Implements the call model by handing each ring-up or hang-up request and its callback straight
 * to the static ApiController methods, with no state of its own.
 */
package com.seltevik.smartims.ui.call;

import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.http.ZlpHttpCallback;

/**
 * MVP结构的数据层
 */
public class CallModel implements CallContract.Model {

    @Override
    public void ringUp(ZlpHttpCallback callback) {
        ApiController.ringUp(callback);
    }

    @Override
    public void hangUp(ZlpHttpCallback callback) {
        ApiController.hangUp(callback);
    }

}

package com.seltevik.smartims.common.ws;

import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.http.ZlpHttpCallback;

public class WsModel implements WsContract.Model {

    @Override
    public void wsLogin(String clientId, String gateId, ZlpHttpCallback callback) {
        ApiController.wsLogin(clientId, gateId, callback);
    }
}

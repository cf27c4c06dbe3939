/*
 * Forwards the socket login to ApiController.wsLogin unchanged; the callback passed in receives
 * the reply.
 */
package com.seltevik.smartims.common.ws;

import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.http.OpenDoorHttpCallback;

public class WsModel implements WsContract.Model {

    @Override
    public void wsLogin(String clientId, String gateId, OpenDoorHttpCallback callback) {
        ApiController.wsLogin(clientId, gateId, callback);
    }
}

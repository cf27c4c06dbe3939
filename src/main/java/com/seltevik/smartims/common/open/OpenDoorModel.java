/*
 * Sends the open-door request by passing the UUID and callback straight to ApiController, and
 * keeps no state.
 */
package com.seltevik.smartims.common.open;

import com.seltevik.smartims.http.ApiController;
import com.seltevik.smartims.http.OpenDoorHttpCallback;

public class OpenDoorModel implements OpenContract.Model {

    @Override
    public void openDoor(String UUID, OpenDoorHttpCallback callback) {
        ApiController.openDoor(UUID, callback);
    }


}

// Stand-in for JPush's background service (cn.jpush.android.service.JCommonService): the push
// connection lives in JPushInterface/JPushDelivery here, so the service only has to exist.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

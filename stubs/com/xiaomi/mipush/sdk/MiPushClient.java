// Stand-in for the Xiaomi push client (com.xiaomi.mipush.sdk.MiPushClient). The app never calls
// registerPush, so, as with the real client, the device has no MiPush registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static String getRegId(Context context) {
        return null;
    }
}

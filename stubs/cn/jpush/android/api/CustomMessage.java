// Stand-in for JPush's pass-through message (cn.jpush.android.api.CustomMessage).
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
    public String message;
    public String extra;

    CustomMessage(String message, String extra) {
        this.message = message;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "'}";
    }
}

// Stand-in for JPush's command result (cn.jpush.android.api.CmdMessage).
package cn.jpush.android.api;

import java.io.Serializable;

public class CmdMessage implements Serializable {
}

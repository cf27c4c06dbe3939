// Stand-in for the Weex native module base (com.taobao.weex.common.WXModule).
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}

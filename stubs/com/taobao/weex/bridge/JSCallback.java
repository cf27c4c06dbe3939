// Stand-in for the Weex callback into a page's JS (com.taobao.weex.bridge.JSCallback).
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}

// Stand-in for the Weex engine's checked exception (com.taobao.weex.common.WXException).
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}

// Stand-in for the Weex image-loading options (com.taobao.weex.common.WXImageStrategy).
package com.taobao.weex.common;

public class WXImageStrategy {
}

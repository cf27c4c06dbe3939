// Stand-in for a rendered Weex component (com.taobao.weex.ui.component.WXComponent); the
// stand-in engine renders none.
package com.taobao.weex.ui.component;

public abstract class WXComponent {
}

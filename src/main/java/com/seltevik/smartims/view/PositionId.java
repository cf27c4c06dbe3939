/*
 * Static string constants only; nothing is computed, so each value is used exactly as written.
 */
package com.seltevik.smartims.view;

/**
 * 广告位id 常量
 */
public class PositionId {
    public static final String SPLASH_POS_ID = "YOUR_SPLASH_POS_ID"; // 开屏广告的广告位id
    public static final String UNIFIED_POS_ID = "YOUR_UNIFIED_POS_ID"; // 信息流广告的广告位id
    public static final String BANNER_POS_ID = "YOUR_BANNER_POS_ID"; // banner广告位id
}

/*
 * Plain holder with getters and setters; neither image string is checked or decoded here.
 */
package com.seltevik.smartims.ui.bean;

/**
 * 滑动验证码的两张图（base64 PNG）：背景图和滑块图
 */
public class DragInfo {

    /**
     * Stays null until setBg_ing is called; the name is kept as it stands.
     */
    private String bg_ing;
    private String sm_ing;

    public String getBg_ing() {
        return bg_ing;
    }

    public void setBg_ing(String bg_ing) {
        this.bg_ing = bg_ing;
    }

    public String getSm_ing() {
        return sm_ing;
    }

    public void setSm_ing(String sm_ing) {
        this.sm_ing = sm_ing;
    }
}

package com.seltevik.smartims.ui.mine;

/**
 * The token an avatar upload is made with: {"errcode":0,"msg":"","data":{"token":""}}
 */
public class AvatarTokenResult {

    private DataBean data;

    public static class DataBean {
        private String token;
    }
}

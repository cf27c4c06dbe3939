/*
 * Maps only the reply's data object; errcode and msg have no field here.
 */
package com.seltevik.smartims.common.detectauth;

/**
 * 获取人脸核身 biz_token 接口返回：{"errcode":0,"msg":"","data":{"biz_token":"","url":""}}
 */
public class DetectAuthResult {

    private DataBean data;

    public static class DataBean {
        private String biz_token;
        private String url;
    }
}

/*
 * Maps only the data object's pass flag; errcode and msg are dropped.
 */
package com.seltevik.smartims.common.detectauth;

/**
 * 身份核验接口返回：{"errcode":0,"msg":"","data":{"pass":true}}
 */
public class VerifyOneResult {

    private DataBean data;

    public static class DataBean {
        private boolean pass;
    }
}

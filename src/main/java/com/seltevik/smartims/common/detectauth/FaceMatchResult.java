/*
 * Maps only the data object, score and pass; errcode and msg are dropped.
 */
package com.seltevik.smartims.common.detectauth;

/**
 * 人脸比对接口返回：{"errcode":0,"msg":"","data":{"score":0,"pass":false}}
 */
public class FaceMatchResult {

    private DataBean data;

    public static class DataBean {
        private int score;
        private boolean pass;
    }
}

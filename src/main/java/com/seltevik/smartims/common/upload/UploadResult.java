/*
 * Maps the upload reply's data object; getData is null when the reply carries no data, so callers
 * check it before reading key or url.
 */
package com.seltevik.smartims.common.upload;

/**
 * 上传接口返回：{"errcode":0,"msg":"","data":{"key":"","url":""}}
 */
public class UploadResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String key;     // 文件在服务端的名字
        private String url;     // 文件的下载地址

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }
    }
}

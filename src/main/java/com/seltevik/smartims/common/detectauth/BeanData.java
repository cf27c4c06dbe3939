package com.seltevik.smartims.common.detectauth;

/**
 * The result of a picture check handed to a web page (written with fastjson, so by getters).
 */
public class BeanData {

    private String url;
    private String key;
    private boolean pass;
    private String msg;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

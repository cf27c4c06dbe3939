/*
 * Only code is mapped; the data object has no field here.
 */
package com.seltevik.smartims.common.ws;

/**
 * 长链接登录（绑定门禁）接口返回：{"code":200,"msg":"","data":{...}}
 */
public class WsResult {

    private int code;

    public int getCode() {
        return code;
    }
}

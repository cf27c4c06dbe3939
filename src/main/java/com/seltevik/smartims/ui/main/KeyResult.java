/*
 * Wraps the key list reply; getData returns the held list itself, not a copy.
 */
package com.seltevik.smartims.ui.main;

import java.util.List;

/**
 * 钥匙列表接口返回：{"errcode":0,"msg":"","data":[KeyBean...]}
 */
public class KeyResult {

    private List<KeyBean> data;

    public List<KeyBean> getData() {
        return data;
    }
}

package com.seltevik.smartims.common.eventbean;

/**
 * EventBus event: the outcome of a WeChat sign-in or bind. type 1 = bound, 2 = failed.
 */
public class MineBindResultBean {

    private int type;
    private int errcode;
    private String msg;
    private String state;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setState(String state) {
        this.state = state;
    }
}

/*
 * Serializable holder for a user-info reply: an integer error code, a message, and a nested
 * UserInfo record made only of strings. Values go in and out through plain getters and setters
 * with no checks.
 */
package com.seltevik.smartims.ui.login;

import java.io.Serializable;

public class UserInfoResult implements Serializable {


    /**
     * Defaults to 0 when never set; msg and data default to null.
     */
    private int errcode;
    private String msg;
    private UserInfo data;

    public int getErrcode() {
        return errcode;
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

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing UserInfoResult
     * and can only be created through one. Java serialization of a UserInfo therefore writes that
     * outer object as well.
     */
    public class UserInfo implements Serializable {

        /**
         * Every field is a String, including the status and time-like ones; nothing here parses or
         * validates them.
         */
        private String user_mobile;
        private String user_qq_openid;
        private String user_qq_status;
        private String user_wx_openid;
        private String user_wx_status;
        private String user_real;
        private String user_card_a_path;
        private String user_name;
        private String user_avatar;
        private String user_certify;
        private String user_av_id;
        private String user_av_token;
        private String netease_key;
        private String ring;
        private String ring_ignore_time;

        /**
         * Each getter returns the stored reference as is, with no default, so any field never set
         * reads back as null.
         */
        public String getUser_mobile() {
            return user_mobile;
        }

        public void setUser_mobile(String user_mobile) {
            this.user_mobile = user_mobile;
        }

        public String getUser_qq_openid() {
            return user_qq_openid;
        }

        public void setUser_qq_openid(String user_qq_openid) {
            this.user_qq_openid = user_qq_openid;
        }

        public String getUser_qq_status() {
            return user_qq_status;
        }

        public void setUser_qq_status(String user_qq_status) {
            this.user_qq_status = user_qq_status;
        }

        public String getUser_wx_openid() {
            return user_wx_openid;
        }

        public void setUser_wx_openid(String user_wx_openid) {
            this.user_wx_openid = user_wx_openid;
        }

        public String getUser_wx_status() {
            return user_wx_status;
        }

        public void setUser_wx_status(String user_wx_status) {
            this.user_wx_status = user_wx_status;
        }

        public String getUser_real() {
            return user_real;
        }

        public void setUser_real(String user_real) {
            this.user_real = user_real;
        }

        public String getUser_card_a_path() {
            return user_card_a_path;
        }

        public void setUser_card_a_path(String user_card_a_path) {
            this.user_card_a_path = user_card_a_path;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public void setUser_avatar(String user_avatar) {
            this.user_avatar = user_avatar;
        }

        public String getUser_certify() {
            return user_certify;
        }

        public void setUser_certify(String user_certify) {
            this.user_certify = user_certify;
        }

        public String getUser_av_id() {
            return user_av_id;
        }

        public void setUser_av_id(String user_av_id) {
            this.user_av_id = user_av_id;
        }

        public String getUser_av_token() {
            return user_av_token;
        }

        public void setUser_av_token(String user_av_token) {
            this.user_av_token = user_av_token;
        }

        public String getNetease_key() {
            return netease_key;
        }

        public void setNetease_key(String netease_key) {
            this.netease_key = netease_key;
        }

        public String getRing() {
            return ring;
        }

        public void setRing(String ring) {
            this.ring = ring;
        }

        public String getRing_ignore_time() {
            return ring_ignore_time;
        }

        public void setRing_ignore_time(String ring_ignore_time) {
            this.ring_ignore_time = ring_ignore_time;
        }
    }
}

/*
 * Models the open-door reply: code and msg, then a DataBean holding an online value and an
 * OpenFace block, as in the sample above. It is plain data with getters and setters and no logic.
 * OpenDoorPresenter hands it to the view as it is, or passes null when the reply had no data.
 */
package com.seltevik.smartims.common.open;

/**
 * api 开门返回类
 */

public class OpenResult {

    /**
     * code : 1
     * msg : 开门成功
     * data : {"online":1,"openface":{"wsip":"","boc_sorce":80,"boc_force":1,"boc_timeout":3,"port":81,"user_faceOpen":48}}
     */

    private int code;
    private String msg;
    /**
     * data, and openface inside it, stay null until they are set; check both before reading any
     * OpenFace field.
     */
    private DataBean data;

    /**
     * Returns 0 when code was never set, because it is a primitive int.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * online is held as a String although the sample shows the number 1, so compare it as text,
     * for example "1".equals(getOnline()).
     */
    public static class DataBean {
        /**
         * online : 1
         * openface : {"wsip":"","boc_sorce":80,"boc_force":1,"boc_timeout":3,"port":81,"user_faceOpen":48}
         */

        private String online;
        private OpenFace openface;

        public OpenFace getOpenface() {
            return openface;
        }

        public void setOpenface(OpenFace openface) {
            this.openface = openface;
        }

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }


    }

    /**
     * Declared beside DataBean rather than inside it, yet this code uses it only as DataBean's
     * openface field.
     */
    public static class OpenFace {
        /**
         * wsip :
         * boc_sorce : 80
         * boc_force : 1
         * boc_timeout : 3
         * port : 81
         * user_faceOpen : 48
         */

        private String wsip;
        /**
         * boc_force is a String, while boc_sorce, boc_timeout, port and user_faceOpen are ints
         * that read 0 when never set; wsip may be empty, as in the sample.
         */
        private int boc_sorce;
        private String boc_force;
        private int boc_timeout;
        private int port;
        private int user_faceOpen;

        public String getWsip() {
            return wsip;
        }

        public void setWsip(String wsip) {
            this.wsip = wsip;
        }

        public int getBoc_sorce() {
            return boc_sorce;
        }

        public void setBoc_sorce(int boc_sorce) {
            this.boc_sorce = boc_sorce;
        }

        public String getBoc_force() {
            return boc_force;
        }

        public void setBoc_force(String boc_force) {
            this.boc_force = boc_force;
        }

        public int getBoc_timeout() {
            return boc_timeout;
        }

        public void setBoc_timeout(int boc_timeout) {
            this.boc_timeout = boc_timeout;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public int getUser_faceOpen() {
            return user_faceOpen;
        }

        public void setUser_faceOpen(int user_faceOpen) {
            this.user_faceOpen = user_faceOpen;
        }
    }
}

/*
 * Holds the reply to the ticket query: a numeric code, a message and a nested DataBean with the
 * user's identity-card and capture fields listed in its comment. It is plain data with getters and
 * setters and no checks.
 */
package com.seltevik.smartims.common.detectauth;

/**
 * mTicket 比对结果
 */
public class DetectInfoResult {

    /**
     * code : 1
     * msg : success
     * data : DataBean
     */

    private int code;
    /**
     * code is a primitive int, so an instance built without setCode reports 0, not the sample's 1;
     * check it before trusting data.
     */
    private String msg;
    /**
     * data stays null until setData is called, so callers must check it before reading any user
     * field.
     */
    private DataBean data;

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
     * Static nested, so it can be created without a DetectInfoResult instance. Every field is a
     * String with no validation or conversion, so values are kept exactly as set.
     */
    public static class DataBean {
        /**
         * user_best_frame :
         * user_live_video :
         * user_id_card_type : 身份证
         * user_id_card_no :
         * user_real_name :
         * user_sex :
         * user_race :
         * user_birthday :
         * user_id_card_address :
         * user_id_card_expired_start :
         * user_id_card_expired :
         * user_card_a :
         * user_card_b :
         * user_id_card_office :
         */

        private String user_best_frame;
        private String user_live_video;
        private String user_id_card_type;
        /**
         * The card number is kept as a String, so any leading zeros or trailing letter are kept.
         */
        private String user_id_card_no;
        private String user_real_name;
        private String user_sex;
        private String user_race;
        /**
         * The birthday and both card-expiry fields are text too, so any date parsing or comparison
         * is up to the caller.
         */
        private String user_birthday;
        private String user_id_card_address;
        /**
         * The expiry start and end are separate fields, with no check that one comes before the
         * other.
         */
        private String user_id_card_expired_start;
        private String user_id_card_expired;
        private String user_card_a;
        private String user_card_b;
        private String user_id_card_office;

        /**
         * These accessors only read or replace a field; none of them copy, trim or check the
         * value.
         */
        public String getUser_best_frame() {
            return user_best_frame;
        }

        public void setUser_best_frame(String user_best_frame) {
            this.user_best_frame = user_best_frame;
        }

        public String getUser_live_video() {
            return user_live_video;
        }

        public void setUser_live_video(String user_live_video) {
            this.user_live_video = user_live_video;
        }

        public String getUser_id_card_type() {
            return user_id_card_type;
        }

        public void setUser_id_card_type(String user_id_card_type) {
            this.user_id_card_type = user_id_card_type;
        }

        public String getUser_id_card_no() {
            return user_id_card_no;
        }

        public void setUser_id_card_no(String user_id_card_no) {
            this.user_id_card_no = user_id_card_no;
        }

        public String getUser_real_name() {
            return user_real_name;
        }

        public void setUser_real_name(String user_real_name) {
            this.user_real_name = user_real_name;
        }

        public String getUser_sex() {
            return user_sex;
        }

        public void setUser_sex(String user_sex) {
            this.user_sex = user_sex;
        }

        public String getUser_race() {
            return user_race;
        }

        public void setUser_race(String user_race) {
            this.user_race = user_race;
        }

        public String getUser_birthday() {
            return user_birthday;
        }

        public void setUser_birthday(String user_birthday) {
            this.user_birthday = user_birthday;
        }

        public String getUser_id_card_address() {
            return user_id_card_address;
        }

        public void setUser_id_card_address(String user_id_card_address) {
            this.user_id_card_address = user_id_card_address;
        }

        public String getUser_id_card_expired_start() {
            return user_id_card_expired_start;
        }

        public void setUser_id_card_expired_start(String user_id_card_expired_start) {
            this.user_id_card_expired_start = user_id_card_expired_start;
        }

        public String getUser_id_card_expired() {
            return user_id_card_expired;
        }

        public void setUser_id_card_expired(String user_id_card_expired) {
            this.user_id_card_expired = user_id_card_expired;
        }

        public String getUser_card_a() {
            return user_card_a;
        }

        public void setUser_card_a(String user_card_a) {
            this.user_card_a = user_card_a;
        }

        public String getUser_card_b() {
            return user_card_b;
        }

        public void setUser_card_b(String user_card_b) {
            this.user_card_b = user_card_b;
        }

        public String getUser_id_card_office() {
            return user_id_card_office;
        }

        public void setUser_id_card_office(String user_id_card_office) {
            this.user_id_card_office = user_id_card_office;
        }
    }
}

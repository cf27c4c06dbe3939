/*
 * Holds the parsed config reply. data is a ConfigInfo whose version numbers pair with optional
 * sections (menu, privacy notice, config, contact, ads, app package) and a door call record. The
 * nested bean classes mirror the JSON objects, with snake_case field names matching the keys. Most
 * of them have getters only, so their values come from parsing. WebUtil reaches
 * config_info.uploadIdCard.url through ConfigUtil for image uploads.
 */
package com.seltevik.smartims.common;

import java.util.List;

/**
 * 配置信息接口返回：{"errcode":0,"msg":"","data":ConfigInfo}
 *
 * The server sends only the parts whose version is newer than the one the app sent; the
 * others stay null.
 */
public class ConfigInfoResult {

    /**
     * Null when the reply has no data object, so callers must check it before reading any version
     * or section.
     */
    private ConfigInfo data;

    public ConfigInfo getData() {
        return data;
    }

    public static class ConfigInfo {
        /**
         * The version ints keep Java's default 0 when not filled. Each section below stays null
         * when the server leaves it out, so null there means unchanged, not empty.
         */
        private int pn_ver;         // 隐私声明版本
        private int my_menu_ver;    // 我的菜单版本
        private int ad_ver;         // 广告版本
        private int cfg_ver;        // 配置信息版本
        private int contact_ver;    // 通讯录版本
        /**
         * A String, unlike the other versions. Ordered as text, "1.10" sorts before "1.9".
         */
        private String app_ver;     // 最新app版本
        private List<MyMenuBean> my_menu;
        private PrivacyNoticeBean privacy_notice;
        private ConfigBean config_info;
        private UcpaasContact ucpaas_contact;
        private List<AdBean> ad;
        private List<NewAdBean> new_ad;
        private AppPkgBean app_pkg;
        private RingCallDataBean ring_call_data;

        /**
         * Setters exist for the version fields and for the sections up to new_ad. app_pkg and
         * ring_call_data have getters only.
         */
        public int getPn_ver() {
            return pn_ver;
        }

        public void setPn_ver(int pn_ver) {
            this.pn_ver = pn_ver;
        }

        public int getMy_menu_ver() {
            return my_menu_ver;
        }

        public void setMy_menu_ver(int my_menu_ver) {
            this.my_menu_ver = my_menu_ver;
        }

        public int getAd_ver() {
            return ad_ver;
        }

        public void setAd_ver(int ad_ver) {
            this.ad_ver = ad_ver;
        }

        public int getCfg_ver() {
            return cfg_ver;
        }

        public void setCfg_ver(int cfg_ver) {
            this.cfg_ver = cfg_ver;
        }

        public int getContact_ver() {
            return contact_ver;
        }

        public void setContact_ver(int contact_ver) {
            this.contact_ver = contact_ver;
        }

        public String getApp_ver() {
            return app_ver;
        }

        public void setApp_ver(String app_ver) {
            this.app_ver = app_ver;
        }

        public List<MyMenuBean> getMy_menu() {
            return my_menu;
        }

        public void setMy_menu(List<MyMenuBean> my_menu) {
            this.my_menu = my_menu;
        }

        public PrivacyNoticeBean getPrivacy_notice() {
            return privacy_notice;
        }

        public void setPrivacy_notice(PrivacyNoticeBean privacy_notice) {
            this.privacy_notice = privacy_notice;
        }

        public ConfigBean getConfig_info() {
            return config_info;
        }

        public void setConfig_info(ConfigBean config_info) {
            this.config_info = config_info;
        }

        public UcpaasContact getUcpaas_contact() {
            return ucpaas_contact;
        }

        public void setUcpaas_contact(UcpaasContact ucpaas_contact) {
            this.ucpaas_contact = ucpaas_contact;
        }

        public List<AdBean> getAd() {
            return ad;
        }

        public void setAd(List<AdBean> ad) {
            this.ad = ad;
        }

        public List<NewAdBean> getNew_ad() {
            return new_ad;
        }

        public void setNew_ad(List<NewAdBean> new_ad) {
            this.new_ad = new_ad;
        }

        public AppPkgBean getApp_pkg() {
            return app_pkg;
        }

        public RingCallDataBean getRing_call_data() {
            return ring_call_data;
        }

        /**
         * Entries keep the server's order in my_menu. title, icon and url are plain strings with
         * no parsing.
         */
        public static class MyMenuBean {
            private String title;
            private String icon;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getIcon() {
                return icon;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * Carries only a title; any other key of privacy_notice has no field here.
         */
        public static class PrivacyNoticeBean {
            private String title;

            public String getTitle() {
                return title;
            }
        }

        /**
         * A page address of the config.
         */
        public static class UrlBean {
            /**
             * ApplyKeyBean, BtnDiscoverBean and NoticeBean inherit this url and its getter.
             * ConfigBean also uses UrlBean directly for its certification and upload links.
             */
            private String url;

            public String getUrl() {
                return url;
            }
        }

        /**
         * Each link section can be null on its own, so reading getHoldpic().getUrl(), for example,
         * needs a null check at each step.
         */
        public static class ConfigBean {
            private String service_phone;       // 客服热线
            private ApplyKeyBean applykey;      // 申请钥匙
            private NoticeBean notice;          // 通知栏
            private BtnDiscoverBean btn_discover; // 发现页
            private UrlBean certificationV2;    // 实名认证
            private UrlBean holdpic;            // 手持身份证
            private UrlBean cerified;           // 已认证信息
            /**
             * WebUtil's upload() and check() both use this url. If config_info or this entry is
             * null, getUploadUrl catches the exception and returns null, and both calls end
             * without uploading.
             */
            private UrlBean uploadIdCard;       // 身份证上传地址
            private UrlBean uploadAvatar;       // 头像上传地址

            public String getService_phone() {
                return service_phone;
            }

            public ApplyKeyBean getApplykey() {
                return applykey;
            }

            public NoticeBean getNotice() {
                return notice;
            }

            public BtnDiscoverBean getBtn_discover() {
                return btn_discover;
            }

            public UrlBean getCertificationV2() {
                return certificationV2;
            }

            public UrlBean getHoldpic() {
                return holdpic;
            }

            public UrlBean getCerified() {
                return cerified;
            }

            public UrlBean getUploadIdCard() {
                return uploadIdCard;
            }

            public UrlBean getUploadAvatar() {
                return uploadAvatar;
            }

            /**
             * Adds no fields, so an applykey object is read as just its url.
             */
            public static class ApplyKeyBean extends UrlBean {
            }

            public static class BtnDiscoverBean extends UrlBean {
            }

            /**
             * The only UrlBean subclass with an extra field: the notice text in content, next to
             * its url.
             */
            public static class NoticeBean extends UrlBean {
                private String content;

                public String getContent() {
                    return content;
                }
            }
        }

        /**
         * contact_numbers is a list, so one contact name can carry several numbers.
         */
        public static class UcpaasContact {
            private String contact_name;
            private List<String> contact_numbers;

            public String getContact_name() {
                return contact_name;
            }

            public List<String> getContact_numbers() {
                return contact_numbers;
            }
        }

        /**
         * An ad with only an image and a url. new_ad entries also carry a type and an image size.
         */
        public static class AdBean {
            private String image;
            private String url;

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * res_type: 4 banner, 5 splash, 6 popup. img_size is "W*H".
         */
        public static class NewAdBean {
            /**
             * Kept as a String, so the types above compare as "4", "5" and "6", not as ints.
             */
            private String res_type;
            private String image;
            /**
             * Parsing means splitting on '*': "720*1280" gives width 720 and height 1280.
             */
            private String img_size;

            public String getRes_type() {
                return res_type;
            }

            public String getImage() {
                return image;
            }

            public String getImg_size() {
                return img_size;
            }
        }

        /**
         * force "Y": the update can't be declined.
         */
        public static class AppPkgBean {
            private String force;
            private String content;
            private String url;

            public String getForce() {
                return force;
            }

            public String getContent() {
                return content;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * A door's call. Times are in seconds on the server's clock.
         */
        public static class RingCallDataBean {
            /**
             * Has setters as well as getters, so code can fill in this record, not only the reply.
             * gate_guid and gate_id can be set but have no getter here.
             */
            private String call_id;
            private String gate_av_id;
            private String gate_guid;
            private int gate_id;
            private String gate_name;
            private String gate_uid;
            private long ring_timeout;
            private String image;
            /**
             * Seconds, not milliseconds. Compare it with System.currentTimeMillis() / 1000,
             * keeping in mind that the server's clock may differ from the device's.
             */
            private long timestamp;

            public String getCall_id() {
                return call_id;
            }

            public void setCall_id(String call_id) {
                this.call_id = call_id;
            }

            public String getGate_av_id() {
                return gate_av_id;
            }

            public void setGate_av_id(String gate_av_id) {
                this.gate_av_id = gate_av_id;
            }

            public void setGate_guid(String gate_guid) {
                this.gate_guid = gate_guid;
            }

            public void setGate_id(int gate_id) {
                this.gate_id = gate_id;
            }

            public String getGate_name() {
                return gate_name;
            }

            public void setGate_name(String gate_name) {
                this.gate_name = gate_name;
            }

            public String getGate_uid() {
                return gate_uid;
            }

            public void setGate_uid(String gate_uid) {
                this.gate_uid = gate_uid;
            }

            public long getRing_timeout() {
                return ring_timeout;
            }

            public void setRing_timeout(long ring_timeout) {
                this.ring_timeout = ring_timeout;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
            }
        }
    }
}

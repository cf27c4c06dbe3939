package com.seltevik.smartims.ui.login;

/**
 * 登录、注册、第三方授权接口返回：{"errcode":0,"msg":"","data":{"token":"","code":"","phone":""}}
 *
 * code is "200" when a QQ/WeChat account is linked to no phone yet (authQQ/authWX), or when
 * the phone already has an account (authPhone).
 */
public class LoginTokenResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        private String code;
        private String phone;

        public String getToken() {
            return token;
        }

        public String getCode() {
            return code;
        }

        public String getPhone() {
            return phone;
        }
    }
}

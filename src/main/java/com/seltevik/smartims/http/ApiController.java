/*
 * Builds and sends each server call through HttpUtils and returns nothing, so each outcome reaches
 * only the given callback. http() resolves the address, and user() installs the per-request token
 * engine on top of it. Each endpoint adds its fields, picks GET or POST and calls execute.
 * postJsonFields serves the two endpoints whose fields arrive as a JSON string. The callback
 * decides how a reply is judged: ZlpHttpCallback and ZlpHttpCallbackString read errcode, and
 * OpenDoorHttpCallback reads code.
 */
package com.seltevik.smartims.http;

import com.seltevik.baselibrary.http.DownloadCallback;
import com.seltevik.baselibrary.http.EngineCallback;
import com.seltevik.baselibrary.http.HttpUtils;
import com.seltevik.smartims.ZlpApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端接口
 *
 * Every request goes to one server, {@link #getBaseUrl()}: by default this machine, else the
 * system property "smartims.server" or {@link #setBaseUrl(String)}. The QQ and WeChat sign-in
 * addresses are paths of the same server. Requests made for the signed-in user go through a
 * ZlpOkHttpEngine built for that request, so they carry the token stored at that moment (while
 * there is none, its posts are not sent and fail); the others go through the engine given to
 * HttpUtils.
 */
public class ApiController {

    /**
     * The property is read once, when the class loads, so a later change to it has no effect,
     * though setBaseUrl can still replace the value. Unlike setBaseUrl, a property value is taken
     * as given, so it must end with "/" for paths to join correctly.
     */
    private static String sBaseUrl = System.getProperty("smartims.server", "http://127.0.0.1:8090/");

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public static String getBaseUrl() {
        return sBaseUrl;
    }

    private static HttpUtils http(String url) {
        // A url beginning with "http", which includes https, is used whole. Any other string is a
        // path appended to sBaseUrl, so "faq" becomes sBaseUrl + "faq".
        return HttpUtils.with(ZlpApplication.getInstance()).url(url.startsWith("http") ? url : sBaseUrl + url);
    }

    /** A request made for the signed-in user: it carries the login token. */
    private static HttpUtils user(String url) {
        return http(url).exchangeEngine(new ZlpOkHttpEngine());
    }

    /** params is a JSON object whose fields are sent as form fields. */
    private static void postJsonFields(HttpUtils request, String params, EngineCallback callback) {
        // Every value is sent as text because getString converts numbers, booleans and nested
        // objects, so {"age":3} posts age=3. An empty object {} posts the request with no fields.
        try {
            JSONObject json = new JSONObject(params);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                request.addParam(key, json.getString(key));
            }
        } catch (JSONException e) {
            // Malformed params end here: the callback's onError gets the JSONException and no
            // request is sent.
            callback.onError(e);
            return;
        }
        request.post().execute(callback);
    }

    // ---------- 登录注册 ----------

    public static void doLogin(String params, ZlpHttpCallback<?> callback) {
        // Sign-in goes through http() because no token exists yet; params is a JSON object of the
        // form fields.
        postJsonFields(http("user/sms_login"), params, callback);
    }

    public static void sendVerifyCode(String phone, ZlpHttpCallback<?> callback) {
        http("sms/login_code").post().addParam("mobile", phone).execute(callback);
    }

    public static void verifyCodeCheck(String phone, String code, ZlpHttpCallback<?> callback) {
        http("sms/check").post().addParam("mobile", phone).addParam("code", code).execute(callback);
    }

    public static void loginByPassword(String phone, String password, ZlpHttpCallbackString<?> callback) {
        http("user/login").post().addParam("mobile", phone).addParam("password", password).execute(callback);
    }

    /**
     * @param resType "pwd", "qq" or "wx"
     */
    public static void registerCode(String phone, String resType, ZlpHttpCallbackString<?> callback) {
        http("sms/register_code").post().addParam("mobile", phone).addParam("res_type", resType).execute(callback);
    }

    /**
     * The 4th argument is the SMS code (every caller passes it there).
     */
    public static void register(String phone, String resType, String password, String smsCode, String openid,
                                String userInfo, ZlpHttpCallbackString<?> callback) {
        http("user/register").post().addParam("mobile", phone).addParam("res_type", resType)
                .addParam("password", password).addParam("code", smsCode).addParam("openid", openid)
                .addParam("user_info", userInfo).execute(callback);
    }

    public static void resetCode(String phone, ZlpHttpCallbackString<?> callback) {
        http("sms/reset_code").post().addParam("mobile", phone).execute(callback);
    }

    public static void passwordReset(String phone, String password, String smsCode, ZlpHttpCallbackString<?> callback) {
        http("user/reset_password").post().addParam("mobile", phone).addParam("password", password)
                .addParam("code", smsCode).execute(callback);
    }

    public static void authPhone(String mobile, String resType, String openid, ZlpHttpCallbackString<?> callback) {
        http("user/auth_phone").post().addParam("mobile", mobile).addParam("res_type", resType)
                .addParam("openid", openid).execute(callback);
    }

    public static void authQQ(String openid, String userInfo, ZlpHttpCallbackString<?> callback) {
        http("user/auth_qq").post().addParam("openid", openid).addParam("user_info", userInfo).execute(callback);
    }

    public static void authWX(String openid, String userInfo, ZlpHttpCallbackString<?> callback) {
        http("user/auth_wx").post().addParam("openid", openid).addParam("user_info", userInfo).execute(callback);
    }

    /**
     * These qq/ and wx/ paths are resolved under sBaseUrl by http(), so they reach this server,
     * without a token.
     */
    public static void getQQUserInfo(String accessToken, String openid, ZlpHttpCallbackQq callback) {
        http("qq/user/get_user_info").get().addParam("access_token", accessToken).addParam("openid", openid)
                .execute(callback);
    }

    public static void getWXAccessToken(String code, String grantType, ZlpHttpCallbackWx callback) {
        http("wx/sns/oauth2/access_token").get().addParam("code", code).addParam("grant_type", grantType)
                .execute(callback);
    }

    public static void getWXUserInfo(String accessToken, String openid, ZlpHttpCallbackWx callback) {
        http("wx/sns/userinfo").get().addParam("access_token", accessToken).addParam("openid", openid)
                .execute(callback);
    }

    /**
     * captcha/get is a GET keyed only by mobile; checkSliding posts the user's answer for the same
     * mobile.
     */
    public static void getDragInfo(ZlpHttpCallbackDrage callback, String mobile) {
        http("captcha/get").get().addParam("mobile", mobile).execute(callback);
    }

    public static void checkSliding(ZlpHttpCallbackSlide callback, String answer, String mobile) {
        http("captcha/check").post().addParam("mobile", mobile).addParam("answer", answer).execute(callback);
    }

    // ---------- 用户 ----------

    public static void getUserInfo(ZlpHttpCallbackString<?> callback) {
        // There are no fields: the signed-in user is identified by the token that user() supplies.
        user("user/info").get().execute(callback);
    }

    /**
     * @param params a JSON object of the fields to change, e.g. {"user_avatar":"http://..."}
     */
    public static void editUserInfo(String params, ZlpHttpCallback<?> callback) {
        // Any mix of fields can be changed in one call, since the names come from the JSON rather
        // than from fixed addParam calls.
        postJsonFields(user("user/edit"), params, callback);
    }

    public static void bindDevice(String registrationId, String appVersion, String device, ZlpHttpCallbackString<?> callback) {
        user("user/bind_device").post().addParam("registration_id", registrationId)
                .addParam("app_version", appVersion).addParam("device", device).execute(callback);
    }

    /**
     * logout and cancel go through user(), so they must run while the token is still stored; if
     * the stored login is cleared first, these posts are not sent.
     */
    public static void logout(ZlpHttpCallbackString<?> callback) {
        user("user/logout").post().execute(callback);
    }

    public static void cancellation(ZlpHttpCallbackString<?> callback) {
        user("user/cancel").post().execute(callback);
    }

    public static void qqUnBind(ZlpHttpCallbackBind callback) {
        user("user/qq_unbind").post().execute(callback);
    }

    public static void wxUnBind(ZlpHttpCallbackBind callback) {
        user("user/wx_unbind").post().execute(callback);
    }

    /**
     * Binding sends the user's token along with the openid, whereas authQQ and authWX send the
     * same fields through http() without one.
     */
    public static void authQQMine(String openid, String userInfo, ZlpHttpCallbackBind callback) {
        user("user/bind_qq").post().addParam("openid", openid).addParam("user_info", userInfo).execute(callback);
    }

    public static void authWXMine(String openid, String userInfo, ZlpHttpCallbackBind callback) {
        user("user/bind_wx").post().addParam("openid", openid).addParam("user_info", userInfo).execute(callback);
    }

    /** Posts the file as the multipart part "file" to url (the server's upload addresses). */
    public static void upload(String url, String filePath, ZlpHttpCallback<?> callback) {
        // url goes through http(), so both a full upload address and a path under sBaseUrl work,
        // and the token goes along.
        user(url).post().addParam("file", new File(filePath)).execute(callback);
    }

    public static void uploadTo(String url, String filePath, ZlpHttpCallback<?> callback) {
        upload(url, filePath, callback);
    }

    public static void download(String url, String filePath, DownloadCallback callback) {
        // Downloads use http(), so no token is attached and the shared engine carries them.
        http(url).download(filePath, callback);
    }

    // ---------- 配置、广告、帮助 ----------

    /**
     * The versions of the stored config: the reply holds only the parts newer than these.
     */
    public static void getConfigInfo(int pnVer, String appVersion, int myMenuVer, int adVer, int cfgVer,
                                     int contactVer, ZlpHttpCallbackString<?> callback) {
        // Each int version is turned into text with "" + n, so cfgVer 3 sends cfg_ver=3;
        // appVersion is sent as given.
        user("config").get().addParam("pn_ver", "" + pnVer).addParam("app_ver", appVersion)
                .addParam("my_menu_ver", "" + myMenuVer).addParam("ad_ver", "" + adVer)
                .addParam("cfg_ver", "" + cfgVer).addParam("contact_ver", "" + contactVer).execute(callback);
    }

    public static void getAdCfg(ZlpHttpCallbackAdConfig<?> callback) {
        // Ad config and ad reports use http(), so they are sent without the token, whether or not
        // a user is signed in.
        http("ad/config").get().execute(callback);
    }

    /**
     * The four codes as every caller passes them: event (1 click, 2 exposure, 3 loaded), source
     * (1 own ad, 2 ad network), client ("2") and slot (res_type 4 banner, 5 splash, 6 popup).
     */
    public static void reportAd(String event, String source, String client, String resType,
                                ZlpHttpCallbackAdReport<?> callback) {
        http("ad/report").post().addParam("event", event).addParam("source", source).addParam("client", client)
                .addParam("res_type", resType).execute(callback);
    }

    public static void assistant(ZlpHttpCallbackString<?> callback) {
        http("faq").get().execute(callback);
    }

    // ---------- 门禁 ----------

    public static void requestKeys(ZlpHttpCallback<?> callback) {
        user("door/keys").get().execute(callback);
    }

    public static void openDoor(String gateUid, OpenDoorHttpCallback<?> callback) {
        // Door calls take an OpenDoorHttpCallback, which judges the reply by code (200, 404)
        // instead of errcode.
        user("door/open").post().addParam("gate_uid", gateUid).execute(callback);
    }

    /** Ties the face-check socket's client to the door being opened. */
    public static void wsLogin(String clientId, String gateId, OpenDoorHttpCallback<?> callback) {
        // WsPresenter reaches this through WsModel; the reply reaches the view as onOpenSuccess or
        // onOpenFailed.
        user("ws/login").post().addParam("client_id", clientId).addParam("gate_id", gateId).execute(callback);
    }

    public static void ringUp(ZlpHttpCallback<?> callback) {
        // Ring and hang-up use user(), so both carry the token.
        user("call/ring_up").post().execute(callback);
    }

    public static void hangUp(ZlpHttpCallback<?> callback) {
        user("call/hang_up").post().execute(callback);
    }

    // ---------- 实名认证 ----------

    public static void getBizToken(ZlpHttpCallback<?> callback) {
        // detectInfo needs the biz_token this call returns, so it runs after this one.
        user("face/biz_token").post().execute(callback);
    }

    public static void detectInfo(ZlpHttpCallback<?> callback, String bizToken) {
        user("face/detect_info").post().addParam("biz_token", bizToken).execute(callback);
    }

    public static void verifyOne(ZlpHttpCallback<?> callback, HashMap<String, String> params) {
        // addParams sends every map entry as a field, so the caller chooses the names; nothing
        // here checks them.
        user("face/verify_one").post().addParams(params).execute(callback);
    }

    public static void faceMatch(ZlpHttpCallback<?> callback, String faceBase64, String certificationBase64) {
        // Both images travel as Base64 text in form fields, so the POST body grows with the photo
        // sizes.
        user("face/match").post().addParam("face", faceBase64).addParam("certification", certificationBase64)
                .execute(callback);
    }
}

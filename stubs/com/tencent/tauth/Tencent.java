// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent): a sign-in that always succeeds.
// login() hands the listener a signed-in user in the SDK's JSON form; the openid and token are
// derived from the app id and a value made once per install. Results come back as an activity
// result Intent (as the QQ app returns them), which handleResultData reads. getAccessToken and
// getOpenId give the signed-in session's values, for a caller whose session is still valid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";

    /** How long a QQ access token lasts, in seconds (90 days). */
    private static final long EXPIRES_IN = 90L * 24 * 3600;

    private final String mAppId;
    private final Context mContext;
    private String mAccessToken;
    private String mOpenId;
    private long mExpiresAt;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return mAccessToken != null && System.currentTimeMillis() < mExpiresAt;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final Intent result = new Intent();
        if (TextUtils.isEmpty(mAppId)) {
            result.putExtra(KEY_ERROR_CODE, -6).putExtra(KEY_ERROR_MSG, "appid为空");
        } else {
            String installId = installId();
            String openId = md5(mAppId + ":" + installId);
            mAccessToken = md5("token:" + mAppId + ":" + openId + ":" + installId);
            mOpenId = openId;
            mExpiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
            try {
                JSONObject json = new JSONObject()
                        .put("ret", 0)
                        .put("openid", openId)
                        .put("access_token", mAccessToken)
                        .put("expires_in", EXPIRES_IN)
                        .put("msg", "");
                result.putExtra(KEY_RESPONSE, json.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleResultData(result, listener);
            }
        });
        return 0;
    }

    /** Takes a sign-in result (request REQUEST_LOGIN); returns false for other requests. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            handleResultData(data, listener);
        }
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (data == null || listener == null) {
            return;
        }
        if (data.hasExtra(KEY_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -1),
                    data.getStringExtra(KEY_ERROR_MSG), null));
            return;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "返回数据格式错误", response));
        }
    }

    private String installId() {
        SharedPreferences prefs = mContext.getSharedPreferences("tencent_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).commit();
        }
        return id;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

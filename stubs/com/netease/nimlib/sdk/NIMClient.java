// Stand-in for the NetEase NIM SDK client (com.netease.nimlib.sdk.NIMClient). There is no NIM
// server here: a login succeeds when the account, token and app key it is given are all present,
// and is answered on the main thread as the SDK does.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;

public class NIMClient {

    /** The code the NIM service gives for a wrong account or token. */
    public static final int CODE_BAD_CREDENTIALS = 302;

    private static volatile StatusCode sStatus = StatusCode.UNLOGIN;

    private static final AuthService AUTH_SERVICE = new AuthService() {
        @Override
        public AbortableFuture<LoginInfo> login(final LoginInfo info) {
            sStatus = StatusCode.LOGINING;
            final LoginFuture future = new LoginFuture();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean ok = isValid(info);
                    sStatus = ok ? StatusCode.LOGINED : StatusCode.UNLOGIN;
                    future.deliver(ok, info);
                }
            });
            return future;
        }

        @Override
        public void logout() {
            sStatus = StatusCode.UNLOGIN;
        }
    };

    /** With stored login info the SDK signs in by itself, as the real one does at start. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        AVChatManager.getInstance().restart();
        sStatus = isValid(info) ? StatusCode.LOGINED : StatusCode.UNLOGIN;
    }

    public static StatusCode getStatus() {
        return sStatus;
    }

    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) {
            return clazz.cast(AUTH_SERVICE);
        }
        throw new IllegalArgumentException("no such NIM service: " + clazz.getName());
    }

    private static boolean isValid(LoginInfo info) {
        return info != null && !TextUtils.isEmpty(info.getAccount())
                && !TextUtils.isEmpty(info.getToken()) && !TextUtils.isEmpty(info.getAppKey());
    }

    private static class LoginFuture implements AbortableFuture<LoginInfo> {
        private RequestCallback<LoginInfo> mCallback;
        private Boolean mOk;
        private LoginInfo mInfo;

        @Override
        public synchronized void setCallback(RequestCallback<LoginInfo> callback) {
            mCallback = callback;
            if (mOk != null) {
                answer();
            }
        }

        synchronized void deliver(boolean ok, LoginInfo info) {
            mOk = ok;
            mInfo = info;
            if (mCallback != null) {
                answer();
            }
        }

        private void answer() {
            if (mOk) {
                mCallback.onSuccess(mInfo);
            } else {
                mCallback.onFailed(CODE_BAD_CREDENTIALS);
            }
        }
    }
}

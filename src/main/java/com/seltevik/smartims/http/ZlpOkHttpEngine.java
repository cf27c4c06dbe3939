/*
 * Extends the shared OkHttp engine with an Authorization Bearer header and a login gate on POST
 * requests. The token is read once in the constructor, while post reads it again on each call and,
 * when it is not a valid string, fails the callback without sending anything.
 */
package com.seltevik.smartims.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.seltevik.baselibrary.http.EngineCallback;
import com.seltevik.framelibrary.http.OkhttpEngine;
import com.seltevik.framelibrary.util.StringUtil;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.ZlpLog;

import java.util.HashMap;
import java.util.Map;

public class ZlpOkHttpEngine extends OkhttpEngine {

    public ZlpOkHttpEngine() {
        Map<String, String> header = new HashMap<>();
        // The header value is built from the token as it is at construction; a token saved
        // afterwards does not change this string.
        String token = LoginSpUtil.getToken();
        header.put("Authorization", "Bearer " + token);
        addHeader(header);
    }

    @Override
    public void get(boolean cache, Context context, String url, Map<String, Object> params, EngineCallback callBack) {
        super.get(cache, context, url, params, callBack);
    }

    @Override
    public void post(boolean cache, Context context, String url, Map<String, Object> params, final EngineCallback callBack) {
        // 未登录时不发送请求
        if(!StringUtil.isStringValid(LoginSpUtil.getToken())){
            // The post is not sent: the callback gets onError on the main thread, as for a request
            // that fails. get has no such check.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onError(new Exception("未登录"));
                }
            });
            return;
        }
        // Only requests that pass the token check are logged and sent.
        ZlpLog.d("ZlpOkHttpEngine","post="+url);
        super.post(cache, context, url, params, callBack);
    }

}

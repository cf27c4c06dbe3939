/*
 * Each with() call returns a new request object that copies the static engine when it is built. It
 * collects the url, method, cache flag and params, and hands them to that engine in execute() or
 * download(). execute() first gives the callback the live params map, then picks post or get; a
 * request is a GET unless post() is called.
 */
package com.seltevik.baselibrary.http;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * One request: HttpUtils.with(context).url(url).post().addParam(k, v).execute(callback). The
 * engine given to {@link #init} serves every request unless {@link #exchangeEngine} swaps it.
 */
public class HttpUtils {

    /**
     * Null until init runs; a request made before then holds null, and execute() fails with a
     * NullPointerException.
     */
    private static IHttpEngine sEngine;

    private final Context mContext;
    private IHttpEngine mEngine = sEngine;
    private String mUrl;
    private boolean mPost;
    private boolean mCache;
    /**
     * A HashMap, so a repeated key keeps the last value and the engine gets the params in no
     * particular order.
     */
    private final Map<String, Object> mParams = new HashMap<>();

    private HttpUtils(Context context) {
        mContext = context;
    }

    public static void init(IHttpEngine engine) {
        sEngine = engine;
    }

    public static HttpUtils with(Context context) {
        return new HttpUtils(context);
    }

    public HttpUtils url(String url) {
        mUrl = url;
        return this;
    }

    public HttpUtils post() {
        mPost = true;
        return this;
    }

    public HttpUtils get() {
        mPost = false;
        return this;
    }

    public HttpUtils cache(boolean cache) {
        mCache = cache;
        return this;
    }

    public HttpUtils addParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public HttpUtils addParams(Map<String, ?> params) {
        mParams.putAll(params);
        return this;
    }

    public HttpUtils exchangeEngine(IHttpEngine engine) {
        mEngine = engine;
        return this;
    }

    public void execute(EngineCallback callback) {
        // The engine reads mParams only after this call, so params the callback adds or changes
        // here go out with the request.
        callback.onPreExecute(mContext, mParams);
        if (mPost) {
            mEngine.post(mCache, mContext, mUrl, mParams, callback);
        } else {
            mEngine.get(mCache, mContext, mUrl, mParams, callback);
        }
    }

    public void download(String filePath, DownloadCallback callback) {
        // Uses only the url; params, method and cache flag are ignored.
        mEngine.download(mContext, mUrl, filePath, callback);
    }

    /**
     * The first type argument of the callback's generic superclass, e.g. LoginTokenResult for a
     * {@code new ZlpHttpCallbackString<LoginTokenResult>() {}}; Object when it has none.
     */
    public static Class<?> analysisClazzInfo(Object object) {
        Type genType = object.getClass().getGenericSuperclass();
        if (genType instanceof ParameterizedType) {
            // A non-generic superclass is a plain Class and falls through to Object. For new
            // Cb<List<User>>() {} the argument is parameterized, and its raw type List is
            // returned. A type variable such as T yields Object.
            Type param = ((ParameterizedType) genType).getActualTypeArguments()[0];
            if (param instanceof Class) {
                return (Class<?>) param;
            }
            if (param instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) param).getRawType();
            }
        }
        return Object.class;
    }
}

package com.seltevik.baselibrary.http;

import android.content.Context;

import java.util.Map;

/**
 * The engine behind {@link HttpUtils}. A param whose value is a java.io.File is sent as a file
 * part of a multipart post.
 */
public interface IHttpEngine {

    void get(boolean cache, Context context, String url, Map<String, Object> params, EngineCallback callBack);

    void post(boolean cache, Context context, String url, Map<String, Object> params, EngineCallback callBack);

    void download(Context context, String url, String filePath, DownloadCallback callBack);
}

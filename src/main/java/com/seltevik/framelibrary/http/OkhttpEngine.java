/*
 * Every request starts from newRequest, which copies the current headers, and runs on OkHttp's
 * worker threads through the shared client. enqueue turns a reply into its body string, and
 * download streams the body to a file. Every result, error and progress value is handed to
 * mMainHandler, so callbacks run on the main thread in the order they were posted.
 */
package com.seltevik.framelibrary.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.seltevik.baselibrary.http.DownloadCallback;
import com.seltevik.baselibrary.http.EngineCallback;
import com.seltevik.baselibrary.http.IHttpEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * {@link IHttpEngine} over OkHttp 3. GET sends the params as query parameters; POST sends them as
 * a form, or as a multipart form when a value is a java.io.File. The headers given to addHeader go
 * with every request. A reply's body goes to onSuccess whatever its HTTP status (the callbacks
 * read the outcome from the body); no reply goes to onError. Results arrive on the main thread.
 * The cache flag is not used.
 */
public class OkhttpEngine implements IHttpEngine {

    /**
     * Every file part is sent with this one type, whatever the file holds.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
    /**
     * Static, so all engine instances share one client with its connection pool, dispatcher and
     * these timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Built with the main looper explicitly, so the engine may be created on any thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mHeaders = new HashMap<>();

    public OkhttpEngine() {
    }

    public void addHeader(Map<String, String> headers) {
        // newRequest reads this map when each request is built, so headers added later reach only
        // later requests; a name given again replaces its old value.
        mHeaders.putAll(headers);
    }

    @Override
    public void get(boolean cache, Context context, String url, Map<String, Object> params, EngineCallback callBack) {
        // A null url becomes empty text, which fails to parse just like a malformed or non-http(s)
        // url, so all three reach onError instead of throwing.
        HttpUrl httpUrl = HttpUrl.parse(url == null ? "" : url);
        if (httpUrl == null) {
            postError(callBack, new IllegalArgumentException("bad url: " + url));
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values are dropped and others go through String.valueOf, so a File value
                // sends its path text in a GET.
                if (entry.getValue() != null) {
                    // addQueryParameter encodes the key and value and appends them after any query
                    // the url already has.
                    urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        enqueue(newRequest().url(urlBuilder.build()).get().build(), callBack);
    }

    @Override
    public void post(boolean cache, Context context, String url, Map<String, Object> params, EngineCallback callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url == null ? "" : url);
        if (httpUrl == null) {
            postError(callBack, new IllegalArgumentException("bad url: " + url));
            return;
        }
        enqueue(newRequest().url(httpUrl).post(buildBody(params)).build(), callBack);
    }

    @Override
    public void download(Context context, String url, final String filePath, final DownloadCallback callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url == null ? "" : url);
        if (httpUrl == null) {
            postDownloadError(callBack, new IllegalArgumentException("bad url: " + url));
            return;
        }
        // Does not use enqueue because the body is streamed to disk rather than read as a string.
        CLIENT.newCall(newRequest().url(httpUrl).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postDownloadError(callBack, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(filePath);
                try {
                    // Unlike enqueue, a non-2xx status is an error here, so an error page is never
                    // saved as the file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + response.request().url());
                    }
                    writeBody(response.body(), file, callBack);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted after every progress runnable on the same handler, so it runs
                            // after them.
                            callBack.onDownloadSuccess(new File(filePath));
                        }
                    });
                } catch (IOException e) {
                    // Removes whatever was written at the path, so a failed download leaves no
                    // partial file.
                    file.delete();
                    postDownloadError(callBack, e);
                } finally {
                    // Closing the response releases the connection on every path.
                    response.close();
                }
            }
        });
    }

    private void writeBody(ResponseBody body, File file, final DownloadCallback callBack) throws IOException {
        File parent = file.getParentFile();
        // Missing parent folders are created first; if that fails, the download ends with an
        // IOException.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot make " + parent);
        }
        // contentLength is -1 when the server sends no length.
        long total = body.contentLength();
        long done = 0;
        int lastProgress = -1;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // For a total of 200000 and done 8192 this gives 4; the long product avoids
                // overflow for large files. With an unknown length, progress stays -1, equal to
                // the starting lastProgress, so onProgress is never called.
                final int progress = total > 0 ? (int) (done * 100 / total) : -1;
                // Posting only on a change caps the calls at one per percent, at most 101.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onProgress(progress);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private Request.Builder newRequest() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    private static RequestBody buildBody(Map<String, Object> params) {
        boolean multipart = false;
        if (params != null) {
            for (Object value : params.values()) {
                // A single File value anywhere switches the whole body to multipart.
                multipart |= value instanceof File;
            }
        }
        if (multipart) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    File file = (File) value;
                    // The part's file name is the file's own name, and the file is read when the
                    // request is sent.
                    builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(FILE_TYPE, file));
                } else if (value != null) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
            }
            return builder.build();
        }
        // With no params this still builds an empty form, since a POST needs a body.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    private void enqueue(Request request, final EngineCallback callBack) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callBack, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // string() reads the whole body into memory, decoding it with the Content-Type
                    // charset or UTF-8.
                    body = response.body().string();
                } catch (IOException e) {
                    postError(callBack, e);
                    return;
                } finally {
                    // Closed before posting, so the connection is freed whether or not reading
                    // worked.
                    response.close();
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(body);
                    }
                });
            }
        });
    }

    /**
     * Posting, rather than calling directly, keeps onError on the main thread and after get or
     * post has returned, even for errors found before any request is sent.
     */
    private void postError(final EngineCallback callBack, final Exception e) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(e);
            }
        });
    }

    private void postDownloadError(final DownloadCallback callBack, final Exception e) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(e);
            }
        });
    }
}

package com.seltevik.baselibrary.http;

import java.io.File;

/**
 * What an {@link IHttpEngine} reports for one download, on the main thread.
 */
public abstract class DownloadCallback {

    public abstract void onDownloadSuccess(File file);

    /**
     * @param progress 0..100
     */
    public abstract void onProgress(int progress);

    public void onError(Exception e) {
    }
}

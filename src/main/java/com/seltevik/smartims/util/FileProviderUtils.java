package com.seltevik.smartims.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * File uris that other apps may open: from API 24 a file:// uri in an intent throws, so they go
 * through view.MyFileProvider.
 */
public class FileProviderUtils {

    /**
     * Must match android:authorities of view.MyFileProvider in the manifest.
     */
    public static final String AUTHORITY = "com.seltevik.smartims.fileprovider";

    public static Uri uriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Sets data and type, and lets the receiving app read (and, if writeAble, write) the uri.
     */
    public static void setIntentDataAndType(Context context, Intent intent, String type, Uri uri, boolean writeAble) {
        intent.setDataAndType(uri, type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }
}

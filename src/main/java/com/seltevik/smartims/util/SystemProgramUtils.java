/*
 * Opens the system package installer for a downloaded APK file. The file is made readable, and an
 * ACTION_VIEW intent carrying the APK MIME type and a URI from FileProviderUtils is started; any
 * failure is logged, not thrown.
 */
package com.seltevik.smartims.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class SystemProgramUtils {

	private static final String TAG = "SystemProgramUtils";

    public static void InstallApk(Context context, File file) {
        try{
            // Passing false for ownerOnly makes the file readable by every user, so the installer,
            // which runs as another app, can read it.
            file.setReadable(true, false);
            //更新程序
            Intent intent = new Intent();
            FileProviderUtils.setIntentDataAndType(context, intent,
                    "application/vnd.android.package-archive",
                    FileProviderUtils.uriFromFile(context, file), true);
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);

            intent.putExtra("return-data", false);
            context.startActivity(intent);
            Log.d(TAG, "InstallApk");
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "dbg InstallApk ="+e.getMessage());
        }

    }

}

/*
 * Configures the GalleryFinal image-picker library for the app. init builds a crop-enabled
 * function config, a Fresco-backed image loader and a default theme, then registers them globally
 * through GalleryFinal.init. The class is a lazily created singleton reached through getInstance.
 */
package com.seltevik.smartims.util.galleryfinal;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

/**
 * Description: GalleryFinal 帮助类
 */
public class GalleryFinalUtil {

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final GalleryFinalUtil INSTANCE = new GalleryFinalUtil();
    }

    private GalleryFinalUtil() {

    }

    public static GalleryFinalUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        // On API 18 and above this installs a VmPolicy built with no detections, replacing any VM
        // policy set earlier in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCrop(true)
                .build();
        FrescoImageLoader imageLoader = new FrescoImageLoader(context);
        ThemeConfig theme = new ThemeConfig.Builder().build();
        CoreConfig coreConfig = new CoreConfig.Builder(context, imageLoader, theme)
                .setFunctionConfig(functionConfig)
                .build();

        // Must run, with a context, before any GalleryFinal picker is opened, since the library
        // reads this global config.
        GalleryFinal.init(coreConfig);
    }
}

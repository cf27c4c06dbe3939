// Stand-in for the GalleryFinal photo picker (cn.finalteam.galleryfinal.GalleryFinal). Its camera
// shoots at once: it writes a small real JPEG (the crop size when cropping is on) and hands it to
// the callback. The gallery stays open until the way in, pickPhoto, hands it the file the user
// picks. Results come on the main thread.
package cn.finalteam.galleryfinal;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    private static volatile CoreConfig sCoreConfig;
    private static int sGalleryRequestCode;
    private static OnHanlderResultCallback sGalleryCallback;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig coreConfig) {
        sCoreConfig = coreConfig;
    }

    public static void openCamera(final int requestCode, FunctionConfig config, final OnHanlderResultCallback callback) {
        final CoreConfig core = sCoreConfig;
        post(new Runnable() {
            @Override
            public void run() {
                if (core == null) {
                    callback.onHanlderFailure(requestCode, "GalleryFinal未初始化");
                    return;
                }
                try {
                    answer(requestCode, takePhoto(core, config(core, config)).getPath(), callback);
                } catch (IOException e) {
                    callback.onHanlderFailure(requestCode, "拍照失败: " + e.getMessage());
                }
            }
        });
    }

    public static synchronized void openGallerySingle(final int requestCode, FunctionConfig config,
                                                      final OnHanlderResultCallback callback) {
        if (sCoreConfig == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onHanlderFailure(requestCode, "GalleryFinal未初始化");
                }
            });
            return;
        }
        sGalleryRequestCode = requestCode;
        sGalleryCallback = callback;
    }

    // ---- way in ----

    /**
     * The user picks the image file at path in the open gallery, which closes. Returns false when
     * no gallery is open. Call on the main thread.
     */
    public static boolean pickPhoto(String path) {
        OnHanlderResultCallback callback;
        int requestCode;
        synchronized (GalleryFinal.class) {
            callback = sGalleryCallback;
            requestCode = sGalleryRequestCode;
            sGalleryCallback = null;
        }
        if (callback == null) {
            return false;
        }
        if (path == null || !new File(path).isFile()) {
            callback.onHanlderFailure(requestCode, "图片不存在");
        } else {
            answer(requestCode, path, callback);
        }
        return true;
    }

    // ---- the stand-in camera ----

    private static FunctionConfig config(CoreConfig core, FunctionConfig config) {
        if (config != null) {
            return config;
        }
        return core.functionConfig != null ? core.functionConfig : new FunctionConfig.Builder().build();
    }

    private static File takePhoto(CoreConfig core, FunctionConfig config) throws IOException {
        int width = config.enableCrop && config.cropWidth > 0 ? config.cropWidth : DEFAULT_WIDTH;
        int height = config.enableCrop && config.cropHeight > 0 ? config.cropHeight : DEFAULT_HEIGHT;
        if (config.enableCrop && config.cropSquare) {
            height = width = Math.min(width, height);
        }
        File dir = new File(core.context.getCacheDir(), "GalleryFinal");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "IMG" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The photo is one flat gray image, where GalleryFinal returns whatever the device camera
        // took.
        bitmap.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            bitmap.recycle();
        }
        return file;
    }

    private static void answer(int requestCode, String path, OnHanlderResultCallback callback) {
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(path);
        List<PhotoInfo> photos = new ArrayList<>();
        photos.add(photo);
        callback.onHanlderSuccess(requestCode, photos);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

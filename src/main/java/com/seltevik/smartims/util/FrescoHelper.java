package com.seltevik.smartims.util;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Fresco 图片加载
 */
public class FrescoHelper {

    /**
     * Loads the image decoded down to about width x height px (full size if either is 0), so a
     * large photo does not fill memory for a small avatar.
     */
    public static void loadResizeImage(SimpleDraweeView view, Uri uri, int width, int height) {
        if (view == null || uri == null) {
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }

    /**
     * file:// uri of a local path
     */
    public static Uri getFileUri(String path) {
        return UriUtil.getUriForFile(new File(path));
    }

    /**
     * res:// uri of a drawable or mipmap of this app
     */
    public static Uri getResUri(int resId) {
        return UriUtil.getUriForResourceId(resId);
    }
}

/*
 * Lets GalleryFinal load local or URI images through Fresco's pipeline. displayImage shows the
 * placeholder, turns the path into a Uri, builds a request that is resized when a size is given,
 * and fetches the decoded bitmap. The result arrives on the main thread and reaches the view only
 * if the view's tag still equals the requested path. clearMemoryCache empties the pipeline's
 * memory caches.
 */
package com.seltevik.smartims.util.galleryfinal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.seltevik.smartims.util.FrescoHelper;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

/**
 * GalleryFinal 图片加载器，用 Fresco 解码本地图片
 */
public class FrescoImageLoader implements ImageLoader {

    /**
     * Held as the application context so the loader does not keep an activity alive; transient
     * keeps it out of Java serialization.
     */
    private transient Context mContext;

    public FrescoImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Shows the placeholder, then the photo at path decoded to about width x height. The view's
     * tag holds the path it waits for, so a recycled grid cell never gets an older photo.
     */
    public void displayImage(Activity activity, final String path, final GFImageView imageView,
                             Drawable defaultDrawable, int width, int height) {
        // The tag is set before the null check, so a null path also blocks any older request from
        // writing into this view: path.equals(null) is false.
        imageView.setTag(path);
        imageView.setImageDrawable(defaultDrawable);
        if (path == null) {
            return;
        }
        Uri uri = path.contains("://") ? Uri.parse(path) : FrescoHelper.getFileUri(path);
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Resizing happens only when both sizes are positive; width 0 or a negative height decodes
        // at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, mContext);
        // With UiThreadImmediateExecutorService the callbacks run on the main thread, right away
        // if already there, so setImageBitmap is called from the thread views need.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline recycles its bitmap after this call, so the view gets a copy.
                if (bitmap != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                }
            }

            // A failure leaves the placeholder set above.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    public void clearMemoryCache() {
        // Only the memory caches are cleared; the disk cache is kept.
        Fresco.getImagePipeline().clearMemoryCaches();
    }
}

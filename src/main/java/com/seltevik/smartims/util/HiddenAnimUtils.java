package com.seltevik.smartims.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 图片渐现切换
 */
public class HiddenAnimUtils {

    private static final long FADE_DURATION = 300;

    /**
     * Swaps in the bitmap at once and fades it in, so the image is right even if the animation
     * never runs (view not drawn). Call on the UI thread.
     */
    public static void imageViewAnimatedChange(Context context, ImageView imageView, Bitmap newImage) {
        if (imageView == null) {
            return;
        }
        imageView.clearAnimation();
        imageView.setImageBitmap(newImage);
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_DURATION);
        imageView.startAnimation(fadeIn);
    }
}

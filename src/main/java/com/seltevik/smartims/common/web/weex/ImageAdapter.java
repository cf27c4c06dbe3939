package com.seltevik.smartims.common.web.weex;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

/**
 * Weex 页面图片加载：loads each image of a Weex page into its view through Picasso.
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        if (view == null) {
            return;
        }
        // Weex may ask from its own thread; Picasso sets views on the main thread only.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    Picasso.with(view.getContext()).cancelRequest(view);
                    view.setImageDrawable(null);
                    return;
                }
                // Weex pages write images without a scheme as "//host/path".
                String path = url.startsWith("//") ? "http:" + url : url;
                Picasso.with(view.getContext()).load(path).into(view);
            }
        });
    }
}

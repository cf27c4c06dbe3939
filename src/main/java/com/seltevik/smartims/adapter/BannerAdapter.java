package com.seltevik.smartims.adapter;

import android.view.View;

/**
 * Supplies banner pages. getAdDesc returns empty text unless it is overridden.
 */
public abstract class BannerAdapter {
    // Number of items
    public abstract int getCount();
    // Returns the view for a position
    public abstract View getView( int position,View view );
    // Description text for a position
    public String getAdDesc( int position )
    {
        return "";
    }
}

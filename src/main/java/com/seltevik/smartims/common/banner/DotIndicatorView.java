/*
 * Paints an optional drawable through a circular clip centered in the view, on top of the
 * background; setDrawable stores the drawable and invalidates so onDraw repaints with it.
 */
package com.seltevik.smartims.common.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图指示点：draws its drawable clipped to a circle. Without a drawable only the background
 * shows (IndicatorHelper styles its dots that way).
 */
public class DotIndicatorView extends View {

    private Drawable mDrawable;
    private final Path mClip = new Path();

    public DotIndicatorView(Context context) {
        this(context, null);
    }

    public DotIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // addCircle appends to the path, so it is cleared on each draw; otherwise circles from
        // earlier sizes would widen the clip.
        mClip.reset();
        // The radius is half the shorter side, so a 20x10 view gets a circle of radius 5 at (10,
        // 5).
        mClip.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        mDrawable.setBounds(0, 0, width, height);
        mDrawable.draw(canvas);
        canvas.restore();
    }
}

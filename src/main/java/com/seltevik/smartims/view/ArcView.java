package com.seltevik.smartims.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 钥匙列表顶部的弧形装饰：a filled band whose lower edge bows down to the view's bottom in the
 * middle.
 */
public class ArcView extends View {

    private static final int ARC_COLOR = Color.parseColor("#3A7BD5");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ARC_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The sides end at half the height; the curve through the control point below the view
        // reaches the bottom edge at the middle.
        float side = height / 2f;
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(width, 0);
        mPath.lineTo(width, side);
        mPath.quadTo(width / 2f, 2 * height - side, 0, side);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}

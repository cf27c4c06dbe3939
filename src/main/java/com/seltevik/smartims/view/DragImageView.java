package com.seltevik.smartims.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider captcha (滑块拼图验证): the cover image with the piece on top and a slide bar under it.
 * Dragging the bar's thumb moves the piece along the same fraction of the free width; on release
 * DragListenner.onDrag gets that fraction (0..1) and the view waits for ok() or fail().
 * The piece image is drawn at the cover's top edge at the cover's scale, so it is as tall as the
 * cover with the piece where it belongs vertically.
 * DragStateListnner gets STATE_OK when ok() reports a passed check; that is what lets
 * VerificationCodeDialog's caller go on.
 */
public class DragImageView extends View {
    public static final int STATE_IDLE = 0;
    public static final int STATE_OK = 1;
    public static final int STATE_FAIL = 2;

    private static final int BAR_HEIGHT_DP = 40;

    private Bitmap mCover;
    private Bitmap mBlock;
    private Bitmap mCompleteCover;

    private float mFraction;
    private int mState = STATE_IDLE;
    private boolean mDragging;
    private boolean mChecking;
    private float mDownX;
    private float mDownFraction;

    private DragStateListnner mStateListener;
    private DragListenner mDragListener;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mBarHeight;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarHeight = BAR_HEIGHT_DP * getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public interface DragStateListnner {
        void onState(int state);
    }

    public interface DragListenner {
        /**
         * @param x how far the piece was dragged, 0 (start) to 1 (end)
         */
        void onDrag(float x);
    }

    public void setDragStateListnner(DragStateListnner listener) {
        mStateListener = listener;
    }

    public void setDragListenner(DragListenner listener) {
        mDragListener = listener;
    }

    /**
     * New images; the piece goes back to the start.
     *
     * @param cover         background with the gap
     * @param block         the piece
     * @param completeCover shown once the check has passed
     */
    public void setUp(Bitmap cover, Bitmap block, Bitmap completeCover) {
        mCover = cover;
        mBlock = block;
        mCompleteCover = completeCover;
        mFraction = 0;
        mDragging = false;
        mChecking = false;
        mState = STATE_IDLE;
        requestLayout();
        invalidate();
    }

    /**
     * The check passed: shows the whole picture and reports STATE_OK.
     */
    public void ok() {
        mChecking = false;
        mDragging = false;
        setState(STATE_OK);
    }

    /**
     * The check failed: the piece goes back to the start for another try.
     */
    public void fail() {
        mChecking = false;
        mDragging = false;
        mFraction = 0;
        setState(STATE_FAIL);
    }

    /**
     * Back to the start with the same images.
     */
    public void reset() {
        mChecking = false;
        mDragging = false;
        mFraction = 0;
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        mState = state;
        invalidate();
        if (mStateListener != null) {
            mStateListener.onState(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = (int) (300 * getResources().getDisplayMetrics().density);
        }
        int coverHeight = width / 2;
        if (mCover != null && mCover.getWidth() > 0) {
            coverHeight = width * mCover.getHeight() / mCover.getWidth();
        }
        setMeasuredDimension(width, resolveSize(coverHeight + (int) mBarHeight, heightMeasureSpec));
    }

    private float coverHeight() {
        return Math.max(0, getHeight() - mBarHeight);
    }

    /**
     * Width of the piece (and of the thumb) on screen.
     */
    private float blockWidth() {
        if (mCover != null && mBlock != null && mCover.getWidth() > 0) {
            return mBlock.getWidth() * (float) getWidth() / mCover.getWidth();
        }
        return mBarHeight * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float coverHeight = coverHeight();
        mRect.set(0, 0, width, coverHeight);
        Bitmap shown = mState == STATE_OK && mCompleteCover != null ? mCompleteCover : mCover;
        if (shown != null) {
            canvas.drawBitmap(shown, null, mRect, mBitmapPaint);
            if (mState != STATE_OK && mBlock != null && mCover.getWidth() > 0) {
                float scaleX = width / mCover.getWidth();
                float scaleY = coverHeight / mCover.getHeight();
                float blockLeft = mFraction * (width - mBlock.getWidth() * scaleX);
                mRect.set(blockLeft, 0, blockLeft + mBlock.getWidth() * scaleX, mBlock.getHeight() * scaleY);
                canvas.drawBitmap(mBlock, null, mRect, mBitmapPaint);
            }
        } else {
            mPaint.setColor(Color.LTGRAY);
            canvas.drawRect(mRect, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText("加载中...", width / 2, coverHeight / 2, mPaint);
        }

        // slide bar: track, the part already slid in the state colour, then the thumb
        float top = coverHeight;
        float bottom = coverHeight + mBarHeight;
        float thumbWidth = blockWidth();
        float thumbLeft = mFraction * (width - thumbWidth);
        mPaint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawRect(0, top, width, bottom, mPaint);
        mPaint.setColor(mState == STATE_OK ? Color.parseColor("#4CAF50")
                : mState == STATE_FAIL ? Color.parseColor("#E53935") : Color.parseColor("#90CAF9"));
        canvas.drawRect(0, top, thumbLeft + thumbWidth, bottom, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(thumbLeft, top, thumbLeft + thumbWidth, bottom, mPaint);
        mPaint.setColor(Color.DKGRAY);
        float textY = top + mBarHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(">>", thumbLeft + thumbWidth / 2, textY, mPaint);
        if (mFraction == 0 && !mDragging) {
            String hint = mState == STATE_OK ? "验证成功" : mState == STATE_FAIL ? "验证失败，请重试" : "向右拖动滑块完成拼图";
            canvas.drawText(hint, thumbWidth + (width - thumbWidth) / 2, textY, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth();
        float thumbWidth = blockWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mCover == null || mChecking || mState == STATE_OK) {
                    return false;
                }
                float thumbLeft = mFraction * (width - thumbWidth);
                if (event.getY() < coverHeight() || event.getX() < thumbLeft || event.getX() > thumbLeft + thumbWidth) {
                    return false;
                }
                mDragging = true;
                mDownX = event.getX();
                mDownFraction = mFraction;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && width > thumbWidth) {
                    mFraction = Math.max(0f, Math.min(1f, mDownFraction + (event.getX() - mDownX) / (width - thumbWidth)));
                    invalidate();
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                performClick();
                if (mFraction > 0) {
                    mChecking = true;
                    if (mDragListener != null) {
                        mDragListener.onDrag(mFraction);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mFraction = 0;
                invalidate();
                return true;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

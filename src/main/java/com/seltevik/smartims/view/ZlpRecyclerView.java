/*
 * Draws a column of index letters over a RecyclerView and turns presses on that column into letter
 * callbacks. Each letter takes one row, as tall as the letter text size in pixels, starting at the
 * top of the view. onDraw places each letter in its row, and onTouchEvent maps a press's y
 * coordinate to the same row. setLetters fills the list and sets the total column height that both
 * methods divide by the letter count, so it must be called before any letter appears or responds.
 */
package com.seltevik.smartims.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.seltevik.smartims.R;

import java.util.ArrayList;
import java.util.List;

public class ZlpRecyclerView extends RecyclerView {
    private List<String> mLetters;
    /**
     * The letter reported on the last press; it is kept after release, so pressing the same letter
     * again is not reported.
     */
    private String mCurrentTouchLetter;
    private boolean mCurrentIsTouch;
    private int mCommNameTextColor = Color.BLACK;
    /**
     * Starts as 16 dp, but holds pixels once the constructor has read the attributes.
     */
    private int mCommNameTextSize = 16;
    /**
     * Total letter column height in pixels; it stays zero until setLetters runs.
     */
    private int mViewHeight;
    private Paint mDefaultPaint;
    private SideBarTouchListener mTouchListener;
    /**
     * X coordinate for drawing the letters, in pixels after the constructor; 15 dp by default.
     */
    private int mMarginLeft = 15;

    public ZlpRecyclerView(Context context) {
        this(context, null);
    }

    public ZlpRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZlpRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ZlpRecyclerView);
        // The dp defaults are converted to pixels.
        mCommNameTextColor = ta.getColor(R.styleable.ZlpRecyclerView_zlpLetterColor, mCommNameTextColor);
        mCommNameTextSize = ta.getDimensionPixelSize(R.styleable.ZlpRecyclerView_zlpLetterTextSize, (int) dp2px(mCommNameTextSize));
        mMarginLeft = ta.getDimensionPixelSize(R.styleable.ZlpRecyclerView_zlpLetterMarginLeft, (int) dp2px(mMarginLeft));
        ta.recycle();

        init();
    }

    private void init() {
        mLetters = new ArrayList<>();
        // The list is empty here, so this is always 0.
        mViewHeight = mLetters.size() * (int) dp2px(mCommNameTextSize);
        mDefaultPaint = new Paint();
        mDefaultPaint.setColor(mCommNameTextColor);
        // Text size is in pixels, matching the row height used for layout.
        mDefaultPaint.setTextSize(mCommNameTextSize);
        mDefaultPaint.setAntiAlias(true);
    }

    private float dp2px(float dpVal) {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                getContext().getResources().getDisplayMetrics()));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.size() == 0) {
            return;
        }
        // Equals mCommNameTextSize after setLetters; for example, 48 px rows with 26 letters give
        // a column 1248 px tall.
        float defaultViewHeight = (float) mViewHeight / mLetters.size();
        for (int i = 0; i < mLetters.size(); i++) {
            String text =mLetters.get(i);
            float textWidth = mDefaultPaint.measureText(text);
            float dis = (getWidth() - getPaddingLeft() - getPaddingRight() - textWidth) / 2;
            dis = getPaddingLeft();
            Paint.FontMetrics fm = mDefaultPaint.getFontMetrics();

            // Centres the text vertically in row i: the row midpoint, plus half the font height,
            // minus the descent. With 48 px rows and i = 2 the midpoint is 24 + 96 = 120, and the
            // baseline sits a little below it.
            float baseline = defaultViewHeight / 2 + i * defaultViewHeight + (fm.bottom - fm.top) / 2 -  fm.bottom;
            // Letters are left-aligned at mMarginLeft, not centred.
            canvas.drawText(text, mMarginLeft, baseline, mDefaultPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // With no letters the index is inactive, and touches go straight to the list.
        if (mLetters.size() == 0) {
            return super.onTouchEvent(e);
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Row index from y: with 48 px rows, y = 100 gives 100 / 48 = 2.08, truncated to
                // 2, the third letter. Only y is used, so a press anywhere across the width within
                // the column height selects a letter.
                int postion = (int) (e.getY() / ((float) mViewHeight / mLetters.size()));
                if (postion < mLetters.size() && !mLetters.get(postion).equals(mCurrentTouchLetter)) {
                    mCurrentIsTouch = true;
                    if (mTouchListener != null) {
                        // The listener receives the letter touched now; the current letter is
                        // updated afterwards.
                        mTouchListener.onTouch(mLetters.get(postion), mCurrentIsTouch);
                    }
                    mCurrentTouchLetter = mLetters.get(postion);
                } else {
                    // A press below the last row, or on the letter already current, is consumed
                    // here without calling super, so the list does not receive it.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Release reports the last chosen letter with isTouch false; the letter is null if
                // no press has matched a letter yet.
                mCurrentIsTouch = false;
                if (mTouchListener != null) {
                    mTouchListener.onTouch(mCurrentTouchLetter, mCurrentIsTouch);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        // Redraws after each event that gets this far, then still passes the event to the list.
        invalidate();
        return super.onTouchEvent(e);
    }

    public interface SideBarTouchListener {
        void onTouch(String letter, boolean isTouch);
    }

    public void setOnSideBarTouchListener(SideBarTouchListener touchListener) {
        mTouchListener = touchListener;
    }

    public List<String> getLetters() {
        // Returns the live list: changes made through it affect drawing and hit tests, but only
        // setLetters updates mViewHeight.
        return mLetters;
    }

    public void setLetters(List<String> letters) {
        // Appends rather than replaces, so a second call adds the new letters after the old ones.
        mLetters.addAll(letters);
        // One row per letter, as high as the text (mCommNameTextSize already holds pixels).
        mViewHeight = mLetters.size() * mCommNameTextSize;
    }

}

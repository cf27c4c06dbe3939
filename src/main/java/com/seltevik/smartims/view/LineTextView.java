/*
 * A TextView that draws its text one character at a time across the full width: the first
 * character sits 2 dp from the left edge, the last 2 dp from the right edge, and each middle one
 * is centred in an equal slot. setText(String) splits and measures the text and then invalidates.
 * onDraw refreshes the size through init before drawing. Text passed this way is not handed to the
 * TextView itself, so super.onDraw draws only the text the TextView already holds.
 */
package com.seltevik.smartims.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.seltevik.smartims.R;

public class LineTextView extends AppCompatTextView{

    /**
     * Placeholder value; init replaces it with getTextSize() before the paint is set up.
     */
    private float mTextSize = 15;

    private Context mContext;
    private String mText;

    private Paint mPaint;

    private int mViewWidth;
    private int mViewHeight;
    private int mTextCount;
    private String[] mTextArray;
    private int mOneTextWidth;
    private int mOneTextHeight;

    public LineTextView(Context context) {
        super(context);
        mContext = context;
        init();

        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.colorVerifyCode));
        mPaint.setAntiAlias(true);
        // init has already run, so this is the TextView's own text size in px.
        mPaint.setTextSize(mTextSize);
    }

    public LineTextView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        init();

        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.colorVerifyCode));
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        init();
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        if (mTextCount == 0)
            return;

        // Integer slot width, e.g. width 300 with 4 characters gives 75, so character 1 is centred
        // at 112.
        int spaceX = mViewWidth / mTextCount;

        // Centres the first character's bounds height vertically, e.g. view height 40 and text
        // height 20 give a baseline of 30.
        int baseLine = (mViewHeight - mOneTextHeight) / 2 + mOneTextHeight;
        for (int i = 0; i < mTextCount; i++) {
            // With a single character, index 0 is also the last, so it is right-aligned.
            if (i == mTextCount-1) {
                canvas.drawText(mTextArray[i],mViewWidth - mOneTextWidth - dip2px(mContext,2),baseLine,mPaint);
            } else if (i != 0 && i != mTextCount - 1) {
                canvas.drawText(mTextArray[i],i * spaceX + spaceX / 2 - mOneTextWidth / 2,baseLine,mPaint);
            } else {
                canvas.drawText(mTextArray[i],i * spaceX+dip2px(mContext,2),baseLine,mPaint);
            }
        }
    }

    private void init() {
        setPadding(0,0,0,0);
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        mTextSize = getTextSize();
    }

    public void setText(String text) {
        if (text == null)
            return;
        mText = text;
        mTextCount = text.length();
        // One fixed reference glyph supplies the width used for every character.
        mOneTextWidth = getTextRect("汉").width();
        // Empty text is guarded because getTextRect always measures the first character.
        mOneTextHeight = text.isEmpty() ? 0 : getTextRect(text).height();
        String[] strs = new String[mTextCount];
        for (int i = 0;i<strs.length;i++)
            strs[i] = text.substring(i,i+1);
        mTextArray = strs;
        invalidate();
    }

    /**
     * Re-runs setText so the widths and heights are measured with the new paint size.
     */
    public void setmTextSize(int textSize) {
        mTextSize = textSize;
        mPaint.setTextSize(mTextSize);
        if (mText != null)
            setText(mText);
    }

    // 测量字符串首个字符的边界
    private Rect getTextRect(String text) {
        Rect rect = new Rect();
        mPaint.getTextBounds(text,0,1,rect);
        return rect;
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}

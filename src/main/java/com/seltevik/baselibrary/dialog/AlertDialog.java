/*
 * Builder stores every setting in maps keyed by view id and touches no view until create().
 * create() inflates the layout and keeps it for getView, then applies texts, colours, visibilities
 * and click listeners in that order, and sets the animation and cancel flags last. Each create()
 * call builds a new dialog from a fresh inflation, so changing the Builder afterwards leaves
 * earlier dialogs as they are.
 */
package com.seltevik.baselibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seltevik.baselibrary.R;

/**
 * A dialog showing one layout. The Builder's texts, colours, visibilities and click listeners
 * are applied to the inflated layout by create(), so its views can be looked up (getView or
 * findViewById) before show().
 */
public class AlertDialog extends Dialog {

    /**
     * Assigned by Builder.create, the only code that can build this class, so getView returns null
     * only before that assignment.
     */
    private View mContentView;

    private AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Requested in the constructor because a window feature must be set before setContentView,
        // which create() calls next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public <T extends View> T getView(int viewId) {
        return mContentView == null ? null : mContentView.findViewById(viewId);
    }

    public static class Builder {
        private final Context mContext;
        private int mLayoutId;
        /**
         * True by default, so back and a touch outside close the dialog unless
         * setCancelable(false) is used; create() applies this one flag to both.
         */
        private boolean mCancelable = true;
        /**
         * Zero means no animation was chosen, and create() then leaves the theme's window
         * animations alone.
         */
        private int mAnimations;
        /**
         * Each map holds one value per view id; setting the same id twice keeps the later value.
         */
        private final SparseArray<CharSequence> mTexts = new SparseArray<>();
        private final SparseIntArray mTextColors = new SparseIntArray();
        private final SparseIntArray mVisibilities = new SparseIntArray();
        private final SparseArray<View.OnClickListener> mClickListeners = new SparseArray<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(int layoutId) {
            mLayoutId = layoutId;
            return this;
        }

        public Builder setText(int viewId, CharSequence text) {
            mTexts.put(viewId, text);
            return this;
        }

        public Builder setTextColor(int viewId, int color) {
            mTextColors.put(viewId, color);
            return this;
        }

        public Builder setViewVisibility(int viewId, int visibility) {
            mVisibilities.put(viewId, visibility);
            return this;
        }

        public Builder setOnClickListener(int viewId, View.OnClickListener listener) {
            mClickListeners.put(viewId, listener);
            return this;
        }

        /**
         * The dialog scales and fades in and out.
         */
        public Builder setDefaultAnimation() {
            mAnimations = R.style.dialog_anim_style;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext, R.style.dialog_theme);
            // Inflated through the dialog's context so the dialog theme styles the views; with a
            // null root the layout root's own layout_ attributes are dropped.
            View contentView = LayoutInflater.from(dialog.getContext()).inflate(mLayoutId, null);
            dialog.mContentView = contentView;
            dialog.setContentView(contentView);
            for (int i = 0; i < mTexts.size(); i++) {
                // Every id given to setText or setTextColor must name a TextView in this layout,
                // otherwise findViewById yields null or the wrong type and create() throws.
                TextView textView = contentView.findViewById(mTexts.keyAt(i));
                textView.setText(mTexts.valueAt(i));
            }
            for (int i = 0; i < mTextColors.size(); i++) {
                TextView textView = contentView.findViewById(mTextColors.keyAt(i));
                textView.setTextColor(mTextColors.valueAt(i));
            }
            for (int i = 0; i < mVisibilities.size(); i++) {
                // These ids must also exist in the layout; the value is View.VISIBLE, INVISIBLE or
                // GONE.
                contentView.findViewById(mVisibilities.keyAt(i)).setVisibility(mVisibilities.valueAt(i));
            }
            for (int i = 0; i < mClickListeners.size(); i++) {
                contentView.findViewById(mClickListeners.keyAt(i)).setOnClickListener(mClickListeners.valueAt(i));
            }
            if (mAnimations != 0) {
                dialog.getWindow().setWindowAnimations(mAnimations);
            }
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
            return dialog;
        }
    }
}

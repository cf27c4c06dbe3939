package com.seltevik.baselibrary.navigationbar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A title bar: the layout of bindLayoutId() is inflated as the first child of the builder's
 * parent (or, with no parent, of the activity's layout root), then applyView() fills it from the
 * params.
 */
public abstract class AbsNavigationBar<P extends AbsNavigationBar.Builder.AbsNavigationParams> {

    private final P mParams;
    private View mNavigationView;

    public AbsNavigationBar(P params) {
        mParams = params;
        createAndBindView();
    }

    public abstract int bindLayoutId();

    public abstract void applyView();

    public P getParams() {
        return mParams;
    }

    private void createAndBindView() {
        ViewGroup parent = mParams.mParent;
        if (parent == null) {
            ViewGroup content = ((Activity) mParams.mContext).findViewById(android.R.id.content);
            View root = content.getChildAt(0);
            parent = root instanceof ViewGroup ? (ViewGroup) root : content;
        }
        mNavigationView = LayoutInflater.from(mParams.mContext).inflate(bindLayoutId(), parent, false);
        parent.addView(mNavigationView, 0);
        applyView();
    }

    /**
     * Shows the text on the TextView of that id; an empty text leaves the layout's own.
     */
    public void setText(int viewId, CharSequence text) {
        TextView textView = mNavigationView.findViewById(viewId);
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    /**
     * Sets the listener on the view of that id; a null listener leaves it as it is.
     */
    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = mNavigationView.findViewById(viewId);
        if (view != null && listener != null) {
            view.setOnClickListener(listener);
        }
    }

    public abstract static class Builder {

        public abstract AbsNavigationBar<?> build();

        public static class AbsNavigationParams {
            public Context mContext;
            public ViewGroup mParent;

            public AbsNavigationParams(Context context, ViewGroup parent) {
                mContext = context;
                mParent = parent;
            }
        }
    }
}

// Stand-in for the LoadingDialog library's ready-made loading dialog
// (com.android.tu.loadingdialog.LoadingDailog): a spinner with a hint, built by its Builder.
package com.android.tu.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class LoadingDailog extends Dialog {

    public LoadingDailog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private boolean cancelable = true;
        private boolean cancelOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDailog create() {
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            TextView tip = layout.findViewById(R.id.tipTextView);
            if (TextUtils.isEmpty(message)) {
                tip.setVisibility(View.GONE);
            } else {
                tip.setText(message);
            }
            LoadingDailog dialog = new LoadingDailog(context, R.style.MyDialogStyle);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}

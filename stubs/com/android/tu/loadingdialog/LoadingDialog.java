// Stand-in for the LoadingDialog library's dialog (com.android.tu.loadingdialog.LoadingDialog):
// a plain dialog whose content the caller sets.
package com.android.tu.loadingdialog;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}

/*
 * Builds a short-lived LoadingDialog that shows an optional message and closes itself about one
 * second after creation. RequestOkDialog itself only passes its constructor arguments on to
 * Dialog. The work is in Builder, whose setters record options and whose create() inflates the
 * layout, applies the options and starts the timer. The context must be an Activity, since the
 * timer casts it when it fires.
 */
package com.seltevik.smartims.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDialog;
import com.seltevik.smartims.R;

public class RequestOkDialog extends Dialog {

    public RequestOkDialog(Context context) {
        super(context);
    }

    public RequestOkDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Setters return this for chaining; by default the message is shown, and the dialog cannot be
     * cancelled by back press or by an outside touch.
     */
    public static class Builder {
        private Context context;
        private String message;//提示文字内容
        private boolean isShowMessage = true;
        private boolean isCancelable = false;
        private boolean isCancelOutside = false;
        /**
         * Holds the timer from the last create(); each create() starts a new one.
         */
        private CountDownTimer countDownTimer;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        /**
         * 是否可以按返回键取消
         */
        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * 点击外部是否可以取消
         */
        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        /**
         * Returns a LoadingDialog rather than a RequestOkDialog, styled with MyDialogStyle;
         * create() does not show it, so the caller still calls show().
         */
        public LoadingDialog create() {
            // 获取LayoutInflater对象
            LayoutInflater inflater = LayoutInflater.from(context);
            final LoadingDialog loadingDailog = new LoadingDialog(context, R.style.MyDialogStyle);
            //加载自定义的布局文件
            View layout = inflater.inflate(R.layout.request_ok_dialog_layout, null);
            TextView tipTextView = (TextView) layout.findViewById(R.id.tipTextView);// 提示文字

            //设置显示消息
            if (isShowMessage) {
                // With isShowMessage true and no message set, setText receives null and the text
                // view shows nothing.
                tipTextView.setText(message);
            } else {
                tipTextView.setVisibility(View.GONE);
            }
            //设置布局
            loadingDailog.setContentView(layout);
            //是否可以按返回键取消
            loadingDailog.setCancelable(isCancelable);
            // 设置点击屏幕Dialog是否消失
            loadingDailog.setCanceledOnTouchOutside(isCancelOutside);

            // 一秒后自动关闭
            countDownTimer = new CountDownTimer(1000,1000) {
                // Because the interval equals the total time, onTick does no work; only onFinish
                // matters.
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onFinish() {
                    // Skips the close while the Activity is finishing, and acts only if the dialog
                    // is still showing, so a dialog the user has already dismissed is left alone.
                    if (context != null
                            && !((Activity) context).isFinishing()) {
                        if (loadingDailog != null && loadingDailog.isShowing()) {
                            // cancel() fires any cancel listener and dismisses the dialog; the
                            // following dismiss() finds it already gone.
                            loadingDailog.cancel();
                            loadingDailog.dismiss();
                        }
                    }
                }
            };
            // The timer starts at create time, so the one second counts from create() rather than
            // from show().
            if (countDownTimer != null) {
                countDownTimer.start();
            }
            return loadingDailog;
        }
    }
}

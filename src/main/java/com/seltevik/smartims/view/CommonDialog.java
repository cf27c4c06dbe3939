/*
 * Setters store the title, button texts and agree state in fields and call refreshView.
 * refreshView does nothing until onCreate has found the views, so values set before the first show
 * are kept and applied by onCreate. Later setter calls update the views at once. onCreate also
 * fixes the message text and wires the two buttons. Neither click handler dismisses the dialog, so
 * closing it is up to the listener.
 */
package com.seltevik.smartims.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltevik.smartims.R;

/**
 * Privacy consent dialog of the register and quick-login screens, built like PrivacyPolicyDialog:
 * a title, the consent text and two buttons whose taps only go to OnClickBottomListener. The
 * agree button can be held disabled (the callers' 10 s countdown). Back does not close it, so
 * the consent box the caller ticked is only kept by 同意 or cleared by 不同意.
 */
public class CommonDialog extends Dialog {
    /**
     * Null until onCreate; refreshView uses it as the sign that the views exist.
     */
    private Button positiveBn;
    private Button negtiveBn;
    private TextView titleTv;
    private TextView messageTv;
    private OnClickBottomListener onClickBottomListener;
    /**
     * Null or empty title hides the title view, and null or empty button texts fall back to the
     * defaults in refreshView.
     */
    private String title;
    private String positive;
    private String negtive;
    /**
     * Gates both the button's enabled look and the positive callback itself.
     */
    private boolean okCanClick = true;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog);
        setCancelable(false);
        // Touches outside are ignored too, so the dialog only goes away when the listener closes
        // it.
        setCanceledOnTouchOutside(false);
        titleTv = (TextView) findViewById(R.id.common_dialog_title);
        messageTv = (TextView) findViewById(R.id.common_dialog_message);
        positiveBn = (Button) findViewById(R.id.common_dialog_positive);
        negtiveBn = (Button) findViewById(R.id.common_dialog_negtive);
        // Html.fromHtml turns the anchors into URL spans and the &lt;/&gt; entities into angle
        // brackets.
        messageTv.setText(Html.fromHtml("请你务必审慎阅读,充分理解\"隐私政策\"与\"用户协议\"各条款," +
                "我们需收集你的设备信息等个人信息以向你提供服务。" +
                "你可阅读<a href='https://portal.example/agreement/privacy.html'>&lt;&lt;隐私政策&gt;&gt;</a>" +
                "与<a href='https://portal.example/agreement/user.html'>&lt;&lt;用户协议&gt;&gt;</a>了解详细信息。" +
                "如果你同意,请点击\"同意\"开始接受我们的服务"));
        // Without this movement method the links would show but not respond to taps.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again here so a click that skips the disabled state, such as
                // performClick, still cannot agree during the countdown.
                if (okCanClick && onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disagree button is never gated.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
        // Applies whatever the setters stored before the views existed.
        refreshView();
    }

    @Override
    public void show() {
        // On the first show, super.show runs onCreate, so the views exist when refreshView runs
        // next.
        super.show();
        refreshView();
    }

    /**
     * Puts the stored title, button texts and agree state on the views (once they exist).
     */
    public void refreshView() {
        if (positiveBn == null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        // null or "" becomes the default text.
        positiveBn.setText(TextUtils.isEmpty(positive) ? "同意" : positive);
        negtiveBn.setText(TextUtils.isEmpty(negtive) ? "不同意" : negtive);
        positiveBn.setEnabled(okCanClick);
        // The background follows the enabled state, so a disabled agree button also looks
        // disabled.
        positiveBn.setBackgroundResource(okCanClick ? R.drawable.btn_ok_corners : R.drawable.btn_cance_corners);
    }

    /**
     * The listener is read at click time, so it can be set before or after show.
     */
    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        refreshView();
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        refreshView();
        return this;
    }

    public CommonDialog setNegtive(String negtive) {
        this.negtive = negtive;
        refreshView();
        return this;
    }

    /**
     * 同意按钮不可点
     */
    public CommonDialog setOkNotCanClick() {
        // Typical order: setOkNotCanClick then show gives a disabled agree button; setOkCanClick
        // once the countdown ends enables it and its callback again.
        okCanClick = false;
        refreshView();
        return this;
    }

    /**
     * 同意按钮可点
     */
    public CommonDialog setOkCanClick() {
        okCanClick = true;
        refreshView();
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}

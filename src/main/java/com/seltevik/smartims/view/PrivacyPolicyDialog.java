/*
 * Shows a dialog with a fixed privacy and user-agreement notice and two buttons whose clicks are
 * forwarded to an OnClickBottomListener. Touching outside the dialog does not close it. onCreate
 * inflates the layout, looks up the views, fills the message and wires the buttons, in that order,
 * because refreshView and initEvent use views that initView sets. Neither button closes the dialog
 * itself; the listener decides what happens.
 */
package com.seltevik.smartims.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltevik.smartims.R;

public class PrivacyPolicyDialog extends Dialog {
    private static final String TAG = "PrivacyPolicyDialog";
    private Button positiveBn;
    private Button negtiveBn;
    /**
     * Public and may be null; each button click checks it before calling.
     */
    public OnClickBottomListener onClickBottomListener;
    private String message;
    private String title;
    private String positive;
    private String negtive;
    private TextView messageTv;
    private TextView titleTv;

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.CustomDialog);
        Log.d(TAG, "SHJ==PrivacyPolicyDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "SHJ==onCreate");
        setContentView(R.layout.privacypolicy_dialog_layout);
        //按空白处不能取消
        setCanceledOnTouchOutside(false);
        initView();
        refreshView();
        initEvent();
    }

    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    Log.d(TAG, "SHJ==onNegtiveClick");
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    /**
     * Needs messageTv, so it may only be called after onCreate has run; the notice is built from a
     * fixed HTML string, not from the message field.
     */
    public void refreshView(){
        Log.d(TAG, "refreshView");
        messageTv.setText(Html.fromHtml("<span style=\"font-size:20px;word-spacing:-4px;\">" +
                "请你务必审慎阅读,充分理解\"隐私政策\"与\"用户协议\"各条款," +
                "包括但不限于:为了向你提供即时通讯,落地电话等服务," +
                "我们需收集你的设备信息等个人信息。" +
                "你可以在\"设置\"中查看，变更，删除个人信息并管理你的授权。" +
                "你可阅读<a href=\'https://portal.example/agreement/privacy.html\'>&lt;&lt;隐私政策&gt;&gt;</a>与<a href=\'https://portal.example/agreement/user.html\'>&lt;&lt;用户协议&gt;&gt;</a>了解详细信息。" +
                "如果你同意,请点击\"同意\"开始接受我们的服务</span>"));
        messageTv.setClickable(true);
        // LinkMovementMethod makes the anchor tags in the HTML tappable; without it the link text
        // would render but not respond to taps.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void show() {
        // On the first show, super.show() runs onCreate, which already calls refreshView, so the
        // text is set twice; on later shows this call reapplies it.
        super.show();
        refreshView();
    }

    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);

        // The positive button's background is replaced in code, overriding whatever the layout
        // sets.
        positiveBn.setBackgroundResource(R.drawable.btn_ok_corners);
    }

    /**
     * Returns this so the call can be chained with the other setters.
     */
    public PrivacyPolicyDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public PrivacyPolicyDialog setMessage(String message) {
        this.message = message;
        return this;

    }

    public String getTitle() {
        return title;
    }

    public PrivacyPolicyDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getPositive() {
        return positive;
    }

    public PrivacyPolicyDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public String getNegtive() {
        return negtive;
    }

    public PrivacyPolicyDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    /**
     * Both methods are called from the button click listeners, on the main thread.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();
        void onNegtiveClick();
    }
}

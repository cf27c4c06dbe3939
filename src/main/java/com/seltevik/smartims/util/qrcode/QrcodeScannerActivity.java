/*
 * Scans door QR codes with the back camera and turns a valid code into a one-time door password
 * shown in a dialog. Camera permission is requested in onStart, and the camera runs between
 * onResume and onPause. onQRCodeRead stops the camera on the first result and splits the text into
 * a gate id and an encrypted payload. The payload is decrypted with the gate_uid of the matching
 * stored key, written first into the static DecodeEncodeUtil.keyForJncryptor. An unknown gate id
 * leads to an apply-for-key dialog; otherwise the password dialog opens. Both dialogs share
 * mAlertDialog, which onClick dismisses.
 */
package com.seltevik.smartims.util.qrcode;

import android.Manifest;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.permission.AfterPermissionGranted;
import cn.finalteam.galleryfinal.permission.EasyPermissions;
import cn.finalteam.toolsfinal.StringUtils;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.seltevik.baselibrary.dialog.AlertDialog;
import com.seltevik.framelibrary.util.StringUtil;
import com.seltevik.smartims.R;
import com.seltevik.smartims.base.BaseAppActivity;
import com.seltevik.smartims.tools.Protocol;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.main.KeyBean;
import com.seltevik.smartims.ui.main.KeyOrderManager;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.view.LineTextView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 二维码扫描界面
 */

public class QrcodeScannerActivity extends
        BaseAppActivity implements
        EasyPermissions.PermissionCallbacks,
        QRCodeReaderView.OnQRCodeReadListener, View.OnClickListener {

    private static final String TAG = "QrcodeScannerActivity";
    private QRCodeReaderView mQrCodeReaderView;
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    private AlertDialog mAlertDialog;
    private TextView apply_key;
    private TextView permission_cancle;
    /**
     * Apply-for-key URL, read from ConfigUtil each time the no-permission dialog opens.
     */
    private String mApplyKeyUrl;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_qrcode_sanner);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initView() {
        setupViews();
    }

    @Override
    protected void initData() {

    }


    private void setupViews() {
        initQrReader();
        ImageView back = findViewById(R.id.qrscanner_back_iv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initQrReader() {
        mQrCodeReaderView = findViewById(R.id.qrdecoderview);
        mQrCodeReaderView.setOnQRCodeReadListener(this);
        // 添加解码
        mQrCodeReaderView.setQRDecodingEnabled(true);
        // Autofocus is retriggered every 2000 ms.
        mQrCodeReaderView.setAutofocusInterval(2000L);
        mQrCodeReaderView.setTorchEnabled(true);
        // Of the two camera calls setBackCamera runs last, so the back camera is used.
        mQrCodeReaderView.setFrontCamera();
        mQrCodeReaderView.setBackCamera();
    }

    @Override
    protected void onStart() {
        super.onStart();
        requestCodeQRCodePermissions();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied (both empty here) and the annotated request method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(List<String> perms) {
    }

    /**
     * With EasyPermissions this annotation makes the library call the method again once camera
     * permission is granted; when the permission is already held it requests nothing.
     */
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQRCodePermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.qrcode_permission),
                    REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Button on the password dialog: closes the dialog and leaves the scanner.
            case R.id.left_btn_tv:
                if (mAlertDialog != null) mAlertDialog.dismiss();
                finish();
                break;
            case R.id.scan_code_open_tv:
                if (mAlertDialog != null) mAlertDialog.dismiss();
                finish();
                // Scanning again works by finishing and starting a fresh instance of this
                // activity, which restarts the camera through its own onResume.
                startActivity(new Intent(QrcodeScannerActivity.this, QrcodeScannerActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume and stopped in onPause, so the camera is released whenever the
        // screen is not in front.
        mQrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mQrCodeReaderView.stopCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Log.d(TAG, "onQRCodeRead result=" + text);
        // Stopped on the first result, so no further reads arrive while a dialog is up; only
        // onResume starts it again.
        mQrCodeReaderView.stopCamera();
        // text 以 http:// 或 https:// 开头
        // form=ios&gate_id=10195&content=xztctgqog3e4qk4i5ibvbtcjxihgwmgz
        // form=android&gate_id=10195&content=xztctgqog3e4qk4i5ibvbtcjxihgwmgz
        if (StringUtil.isStringValid(text) &&
                (text.toLowerCase().startsWith("http://") ||
                        text.toLowerCase().startsWith("https://"))) {
            int pos = 1;
            int gate_id = 99999;
            String openTimePwd = "";
            if (!StringUtils.isEmpty(text)) {
                String[] params = text.split("&");
                if (params == null) {
                    toast("二维码解析异常", true);
                } else {
                    for (int i = 0; i < params.length; i++) {
                        String param = params[i];
                        if (i == pos) {// ID项
                            if (!StringUtils.isEmpty(param)) {
                                String[] keyValue = param.split("=");
                                try {
                                    // keyValue[1] fails for a parameter without "=", and parseInt
                                    // fails for a non-numeric value; both fall back to 99999.
                                    gate_id = Integer.parseInt(keyValue[1]);
                                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                    gate_id = 99999;
                                }
                            }
                        } else if (i == pos + 1) {// 加密项
                            // The first 8 characters are dropped as the "content=" prefix without
                            // checking the key name itself.
                            if (param.length() >= "content=".length()) {
                                // 密码
                                param = param.substring("content=".length(), param.length());
                                KeyOrderManager orderManager = new KeyOrderManager();
                                List<KeyBean> keyList = orderManager.getKeys();
                                // jncryptor解密秘钥
                                String jncryptorKey = "99999";
                                // The list is scanned to the end, so if several keys carry this
                                // gate id the last one's gate_uid becomes the password; with no
                                // match the fallback "99999" is used.
                                for (int j = 0; j < keyList.size(); j++) {
                                    KeyBean key = keyList.get(j);
                                    if (gate_id == key.getGate_id()) {
                                        jncryptorKey = key.getGate_uid();
                                    }
                                }
                                try {
                                    // Writes the shared static password, which stays set for any
                                    // later DecodeEncodeUtil call in the process.
                                    DecodeEncodeUtil.keyForJncryptor = jncryptorKey;
                                    // A failed decrypt returns "", which makes the JSONObject
                                    // constructor throw. That exception and a missing "pwd" are
                                    // both swallowed, leaving openTimePwd empty and leading to the
                                    // parse-error toast below.
                                    JSONObject jsonObject = new JSONObject(DecodeEncodeUtil.jncryptorDecode(param));
                                    openTimePwd = jsonObject.getString("pwd");
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }
            } else {
                toast("二维码解析异常", true);
            }

            // 检查是否有该ID
            KeyOrderManager orderManager = new KeyOrderManager();
            boolean hasDevice = orderManager.containsDevice(gate_id);
            // A gate id of 99999, whether unparsed or literally in the code, skips the stored-key
            // check; the password dialog then depends only on whether decryption produced a "pwd".
            if (hasDevice || gate_id == 99999) {
                if (TextUtils.isEmpty(openTimePwd)) {
                    toast("二维码解析异常", true);
                } else {
                    showPasswordDlg(openTimePwd);
                }
            } else {
                // A gate id absent from the stored keys leads to the apply-for-key dialog.
                showNotPermissionDialog();
            }
        } else {
            toast("二维码异常:" + text, true);
        }
    }

    /**
     * 没有权限弹出框
     */
    private void showNotPermissionDialog() {
        mApplyKeyUrl = ConfigUtil.getApplyKeyUrl();
        // The dialog is built inside runOnUiThread, so its views are created and wired on the main
        // thread whichever thread called this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAlertDialog = new AlertDialog.
                        Builder(QrcodeScannerActivity.this).
                        setContentView(R.layout.dialog_not_permission).
                        setDefaultAnimation().
                        setCancelable(false).
                        create();
                mAlertDialog.show();
                apply_key = mAlertDialog.findViewById(R.id.apply_key);
                permission_cancle = mAlertDialog.findViewById(R.id.permission_cancle);

                apply_key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a stored token the apply page opens through toWebPage; otherwise
                        // the login screen opens. Either way the dialog closes and the scanner
                        // finishes.
                        if (StringUtil.isStringValid(LoginSpUtil.getToken())) {
                            toWebPage(mApplyKeyUrl);
                        } else {
                            toLoginPage();
                        }
                        mAlertDialog.dismiss();
                        finish();
                    }
                });

                permission_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; the camera stopped in onQRCodeRead stays
                        // off until the activity is resumed again.
                        mAlertDialog.dismiss();
                    }
                });
            }
        });
    }

    private void toLoginPage() {
        Intent intent = new Intent(QrcodeScannerActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 显示取密码对话框
     *
     * @param password 开门动态密码
     */
    private void showPasswordDlg(String password) {
        mAlertDialog = new AlertDialog.
                Builder(this).
                setContentView(R.layout.dialog_password).
                setText(R.id.alert_message_tv, "开门动态密码").
                setText(R.id.pwd_tip_tv, "该密码仅限本次使用,可重新扫码获取").
                setOnClickListener(R.id.scan_code_open_tv, this).
                setOnClickListener(R.id.left_btn_tv, this).
                setDefaultAnimation().
                setCancelable(false).
                create();
        LineTextView pwdTextView = mAlertDialog.getView(R.id.pwd_vcv);
        pwdTextView.setText(password);
        mAlertDialog.show();
    }

    /**
     * Plus signs, which query decoding would turn into spaces, reach Protocol.decryptstring
     * intact. For example, content "a+b" becomes "a%20b", getQueryParameter gives "a b",
     * URLDecoder leaves it unchanged, and the space is mapped back to "+". An absent content
     * parameter or any exception yields "".
     */
    private String escapeCodeInfo(String codeInfo) {
        try {
            String content = codeInfo.replaceAll("\\+", "%20");
            URLEncoder.encode(content, "utf-8");
            String decodeUrl = Uri.parse(content).getQueryParameter("content");
            if (!TextUtils.isEmpty(decodeUrl)) {
                String decodeResult =
                        URLDecoder.decode(decodeUrl, "utf-8");
                decodeResult = decodeResult.replaceAll(" ", "+");
                return Protocol.decryptstring(decodeResult);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Shows whether the signed-in user's QQ and WeChat accounts are bound and lets them bind or unbind
 * each one. The stored user info supplies the two status strings, and tapping a status label
 * starts one of two paths. If the label reads "已绑定", a confirm dialog leads to an unbind call. Any
 * other value starts an auth flow: QQ through the Tencent SDK and two presenter calls, WeChat
 * through a SendAuth request. The request_type field records which presenter call is pending, so
 * onSuccess knows how to read its reply, and errors appear in a banner that slides in for seven
 * seconds.
 */
package com.seltevik.smartims.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.android.tu.loadingdialog.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.seltevik.baselibrary.dialog.AlertDialog;
import com.seltevik.baselibrary.ioc.FindById;
import com.seltevik.baselibrary.ioc.OnClick;
import com.seltevik.smartims.R;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.common.eventbean.MineBindResultBean;
import com.seltevik.smartims.common.userinfo.UserInfoContract;
import com.seltevik.smartims.common.userinfo.UserInfoPresenter;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.SystemUtil;
import com.seltevik.smartims.view.RequestOkDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements LoginContract.Login so the presenter reports results through onSuccess and onFailed,
 * and View.OnClickListener to receive the two buttons of the unbind confirm dialog.
 */
public class MineQuickLoginActivity  extends BaseMvpActivity<LoginPresenter> implements LoginContract.Login, View.OnClickListener {
    private static final String TAG = "MineQuickLoginActivity";
    /**
     * Rebuilt each time an unbind prompt opens; onClick dismisses it on either button, and
     * onDestroy dismisses it if it is still showing.
     */
    private AlertDialog mUnbindAlertDialog;

    @FindById(R.id.return_btn)
    private ImageButton return_btn;

    @FindById(R.id.qq_state)
    private TextView qq_state;//qq绑定状态

    @FindById(R.id.wx_state)
    private TextView wx_state;//wx绑定状态

    @FindById(R.id.return_lay)
    private LinearLayout return_lay;//返回

    @FindById(R.id.toast_error)
    private TextView toast_error;


    /**
     * onSuccess has branches only for values 1, 2, 3 and 5, so the value must be set to match the
     * presenter call whose reply comes next.
     */
    private int request_type =1;//1请求qq登录：loginQQ2  2 auth2   3 qqunbind  4 wx绑定  5 wxunbind

    /**
     * Created in initData; showError posts to it, so it relies on initData having run first.
     */
    private Handler mHandler;
    /**
     * Built in initData: the show action slides the view down from one own-height above its place,
     * and the hide action slides it back up, each taking 350 ms.
     */
    private TranslateAnimation mShowAction = null;
    private TranslateAnimation mHiddenAction = null;
    /**
     * These start as empty strings, so the equals checks and isEmpty tests work before
     * initUserInfo runs or when it finds no stored info.
     */
    private String user_qq_openid = "";
    private String user_qq_status = "";
    private String user_wx_openid = "";
    private String user_wx_status = "";

    /**
     * Reused by showOkDialog, which only swaps the message before each create.
     */
    private RequestOkDialog.Builder loadBuilder=null;
    private LoadingDialog dialog_my=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets mineBindResult receive bind events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        Log.d(TAG, "onCreate");
    }

    //滑入显示错误提示，7秒后滑出隐藏
    private void showError(final View view, String msg) {
        Log.d(TAG, "showError");
        // Clearing every pending callback cancels the earlier hide, so the banner stays up for
        // seven seconds after the latest message, not the first.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ((TextView) view).setText(msg);
        // A zero delay still queues the slide-in behind the current work on the main looper.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(mShowAction);
                view.setVisibility(View.VISIBLE);
            }
        }, 0);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(mHiddenAction);
                view.setVisibility(View.GONE);
            }
        }, 7000);
    }


    @OnClick(R.id.return_btn)
    private void back(View view) {
        Log.d(TAG, "back");
        finish();
    }

    @OnClick(R.id.return_lay)
    private void back2(View view) {
        Log.d(TAG, "back2");
        finish();
    }

    @OnClick(R.id.qq_state)
    private void qqState(View view) {
        Log.d(TAG, "qqState");
        if (!SystemUtil.isNetworkConnected(this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }
        // Only the exact text "已绑定" leads to the unbind prompt; any other value, empty included,
        // starts a QQ login to bind.
        if ("已绑定".equals(user_qq_status)) {
            showQQUnBindPop();
        }else{
            qq_Login();
        }
    }

    @OnClick(R.id.wx_state)
    private void wxState(View view) {
        Log.d(TAG, "wxState");
        if (!SystemUtil.isNetworkConnected(this)) {
            showError(toast_error, "网络错误，请重试");
            return;
        }

        // This check runs before the status check, so unbinding WeChat also needs the app
        // installed.
        if (!ZlpApplication.getInstance().getApi().isWXAppInstalled()) {
            showError(toast_error, "您尚未安装微信");
            return;
        }
        if ("已绑定".equals(user_wx_status)) {
            showWXUnBindPop();
        }else {
            // Set before the request goes out, so a later reply is never read as one of the QQ
            // steps.
            request_type = 4;
            regToWx();
        }
    }

    /**
     * Asks WeChat for authorization with the userinfo scope and then flags the pending request on
     * the application object. It returns right after sending, and no reply is read here.
     */
    private void regToWx(){
        Log.d(TAG, "regToWx");
        SendAuth.Req req = new SendAuth.Req();
        //授权读取用户信息
        req.scope = "snsapi_userinfo";
        //自定义信息
        req.state = System.currentTimeMillis()+"";
        //向微信发送请求
        ZlpApplication.getInstance().getApi().sendReq(req);
        ZlpApplication.getInstance().setRes_type("wx");
        ZlpApplication.getInstance().setWx_bind_type(2);
        showOrHideLoadingDlg(this, "网络请求中..",102);
    }

    /**
     * Builds the handler and animations, reads the stored bind state into the labels and prepares
     * the ok-dialog builder. mineBindResult calls it again, which replaces all of these and
     * rereads the stored info.
     */
    @Override
    protected void initData() {
        Log.d(TAG, "initData");
        mHandler = new Handler();
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        mShowAction.setDuration(350);
        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f
        );
        mHiddenAction.setDuration(350);

        // The fields must be loaded before updateData, which paints the labels from them.
        initUserInfo();
        updateData();
        // "解绑成功" is only a default, because showOkDialog sets its own message before each create.
        loadBuilder = new RequestOkDialog.Builder( MineQuickLoginActivity.this)
                .setMessage("解绑成功")
                .setCancelable(true)
                .setCancelOutside(true);
    }

    private void initUserInfo(){
        UserInfoResult.UserInfo userInfo = LoginSpUtil.getUserInfo();
        // With no stored info the four fields keep their current values.
        if(userInfo == null) return;
        user_qq_openid = userInfo.getUser_qq_openid();
        user_qq_status = userInfo.getUser_qq_status();
        user_wx_openid = userInfo.getUser_wx_openid();
        user_wx_status = userInfo.getUser_wx_status();
        Log.d(TAG, "SHJuser_qq_openid="+user_qq_openid+"user_qq_status="+user_qq_status+"user_wx_openid="+user_wx_openid+"user_wx_status="+user_wx_status);
    }

    private void updateData(){
        Log.d(TAG, "shjuser_qq_status="+ user_qq_status+"    user_wx_status="+user_wx_status);
        // An empty status leaves the label's existing text. Otherwise it shows the status plus an
        // arrow, e.g. "已绑定 >".
        if (!StringUtils.isEmpty(user_qq_status)) {
            qq_state.setText(user_qq_status + " >");
        }
        if (!StringUtils.isEmpty(user_wx_status)) {
            wx_state.setText(user_wx_status + " >");
        }
    }


    private Tencent mTencent;

    /**
     * Kept in a field so onActivityResult can hand the SDK result back to the same listener; it is
     * null until qq_Login has run once.
     */
    private IUiListener tencentLoginListener = null;


    /**
     * Creates a fresh Tencent instance and listener on each call. A successful login delivers
     * openid and access_token, which getUserInfo passes on to getQqUserInfo.
     */
    public void qq_Login() {
        Log.d(TAG, "qq_Login");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        tencentLoginListener = new IUiListener() {

            @Override
            public void onComplete(Object response) {//成功回调
                JSONObject jsonObject = (JSONObject) response;
                Log.i(TAG, "#shjonComplete");

                getUserInfo(jsonObject);
            }

            private void getUserInfo(JSONObject jsonObject) {
                // A missing key throws here and the exception is only printed, so no user info
                // request is made.
                try {
                    String openid = jsonObject.get("openid").toString();
                    String access_token = jsonObject.get("access_token").toString();

                    getQqUserInfo(access_token, openid);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The SDK error text goes to the banner, and the same 101 loading call as the other
            // finished paths follows.
            @Override
            public void onError(UiError uiError) {
                Log.i(TAG, "#shjonError " + uiError.errorMessage);
                showError(toast_error, uiError.errorMessage);
                showOrHideLoadingDlg(MineQuickLoginActivity.this, "网络请求中..",101);

            }
            @Override
            public void onCancel() {
                Log.i(TAG, "#shjonCancel 取消");
                showError(toast_error, "QQ授权已取消");
                showOrHideLoadingDlg(MineQuickLoginActivity.this, "网络请求中..",101);
            }
        };
        // Login only starts while the session is invalid. With a valid session its token and
        // openid go straight to the user info request.
        if (!mTencent.isSessionValid()) {
            showOrHideLoadingDlg(this, "网络请求中..",102);
            mTencent.login(this, "all", tencentLoginListener);
        } else {
            getQqUserInfo(mTencent.getAccessToken(), mTencent.getOpenId());
        }
    }

    private String openid = null;
    /**
     * Starts the first QQ bind step. The openid is kept in a field because onSuccess later passes
     * it to authQQMine together with the user data this call returns.
     */
    public  void getQqUserInfo(String access_token, String openid){
        this.openid = openid;
        getPresenter().getQQUserInfo(access_token, openid);
        request_type = 1;
        showOrHideLoadingDlg(this, "网络请求中..",102);
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismissing dialogs still attached to this activity keeps them from outliving its window.
        if (null != mUnbindAlertDialog && mUnbindAlertDialog.isShowing()) {
            mUnbindAlertDialog.dismiss();
        }
        if (null != dialog_my && dialog_my.isShowing()) {
            dialog_my.dismiss();
        }
        MyActivityManager.getInstance().popOneActivity(this);
    }

    @Override
    protected void initView() {
        Log.d(TAG, "initView");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause makes the same 101 loading call that follows each finished request.
        showOrHideLoadingDlg(this, "网络请求中..",101);
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.mine_quick_login);
    }


    /**
     * The body runs on the UI thread because it touches views and dialogs. Example QQ bind:
     * getQqUserInfo sets 1, and the user data reply goes to authQQMine and sets 2. The next reply
     * with errcode 0 sets the label to "已绑定 >" and shows "绑定成功".
     */
    @Override
    public void onSuccess(final String content) {
        Log.d(TAG, "shjoooonSuccess="+content);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            try {
                showOrHideLoadingDlg(MineQuickLoginActivity.this, "网络请求中..",101);
                // The reply is passed on unparsed as user data; the application also keeps the
                // openid, the data and the "qq" type.
                if (request_type ==1) {//第一步QQ登录返回的用户数据
                    getPresenter().authQQMine(MineQuickLoginActivity.this.openid, content);
                    ZlpApplication.getInstance().setOpenid(MineQuickLoginActivity.this.openid);
                    ZlpApplication.getInstance().setUser_info(content);//用于后继的授权
                    ZlpApplication.getInstance().setRes_type("qq");
                    request_type = 2;
                    showOrHideLoadingDlg(MineQuickLoginActivity.this, "网络请求中..",102);
                    Log.d(TAG, "request_type="+request_type);
                }else if(request_type ==2){
                    // A reply without errcode throws, and the catch below shows the exception
                    // message; a non-zero code shows the reply's msg field.
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.getInt("errcode");
                    Log.d(TAG, "authQQMine code="+code);
                    if (code == 0) {
                        user_qq_status = "已绑定";
                        updateData();
                        showOkDialog("绑定成功");
                    }else{
                        showError(toast_error, jsonObject.getString("msg"));
                    }
                }else if(request_type ==3){
                    // A user info refresh is started before this reply is even parsed.
                    UserInfoPresenter userInfoPresenter = new UserInfoPresenter();
                    userInfoPresenter.getUserInfo();
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.getInt("errcode");
                    Log.d(TAG, "qqUnBind code="+code);
                    if (code == 0) {
                        user_qq_status = "未绑定";
                        updateData();
                        showOkDialog("解绑成功");
                    }else{
                        showError(toast_error, jsonObject.getString("msg"));
                    }
                }else if(request_type ==5){
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.getInt("errcode");
                    Log.d(TAG, "wxUnBind code="+code);
                    if (code == 0) {
                        user_wx_status = "未绑定";
                        updateData();
                        showOkDialog("解绑成功");
                    }else{
                        showError(toast_error, jsonObject.getString("msg"));
                    }
                }
            } catch (Exception e) {
                showError(toast_error, e.getMessage());
                e.printStackTrace();
            }
            }
        });
    }

    @Override
    public void onFailed(String msg) {
        Log.d(TAG, "onFailed="+msg);
        showError(toast_error, msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(MineQuickLoginActivity.this, "网络请求中..",101);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the revealed screen; this one slides out toward the bottom.
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and every activity the manager holds under Web and Origin;
        // returning false skips the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            MyActivityManager.getInstance().finishAllActivity(MyActivityManager.ActivityType.Web);
            MyActivityManager.getInstance().finishAllActivity(MyActivityManager.ActivityType.Origin);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult="+requestCode);
        // Hands the login result to the Tencent SDK, which reports it through
        // tencentLoginListener's onComplete, onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, intent, tencentLoginListener);
        if (requestCode == 10100) {
            if (resultCode == 10100) {
                Tencent.handleResultData(intent, tencentLoginListener);
            }
        }
    }

    /**
     * Runs on the main thread. Type 1 fetches user info, then rereads the stored info, reruns
     * initData and shows "绑定成功". Type 2 shows the event's message, and other types do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mineBindResult(final MineBindResultBean mineBindResultBean) {
        Log.d(TAG, "mineBindResult");
        if (mineBindResultBean.getType() == 1) {
            UserInfoPresenter userInfoPresenter = new UserInfoPresenter(new UserInfoContract.View() {
                @Override
                public void onUserInfo(final UserInfoResult.UserInfo userInfo) {
                   runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         // The labels come from initUserInfo's stored copy, not
                                         // from the userInfo passed to this callback.
                                         initUserInfo();
                                         initData();
                                         showOkDialog("绑定成功");
                                     }
                    });
                }

                @Override
                public void onDownloadAvatarSuccess(String path) {

                }
            });
            userInfoPresenter.getUserInfo();

        }else if(mineBindResultBean.getType() == 2){
            showError(toast_error, mineBindResultBean.getMsg());
        }
    }

    /**
     * Each call creates a new dialog from the shared builder and keeps only the latest in
     * dialog_my. It is not shown once the activity is finishing.
     */
    private void showOkDialog(String msg){
        if (loadBuilder != null) {
            loadBuilder.setMessage(msg);
        }else {
            loadBuilder  = new RequestOkDialog.Builder(MineQuickLoginActivity.this)
                    .setMessage(msg)
                    .setCancelable(true)
                    .setCancelOutside(true);
        }
        dialog_my = loadBuilder.create();

        if (!isFinishing()) {
            dialog_my.show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Right is "取消" and only closes the prompt; left is "确定", which sends the unbind chosen by
        // unbind_type and marks the pending reply as 3 for QQ or 5 for WeChat.
        switch (v.getId()) {
            case R.id.right_btn_tv:
                Log.d(TAG, "cancel");
                mUnbindAlertDialog.dismiss();
                break;
            case R.id.left_btn_tv:
                Log.d(TAG, "ok");
                mUnbindAlertDialog.dismiss();
                if(unbind_type ==1) {
                    getPresenter().qqUnBind();
                    request_type = 3;
                    showOrHideLoadingDlg(this, "网络请求中..", 102);
                }else{
                    getPresenter().wxUnBind();
                    request_type = 5;
                    showOrHideLoadingDlg(this, "网络请求中..", 102);
                }
                break;
        }
    }

    /**
     * Set by the prompt that opened last and read when its confirm button is pressed.
     */
    private int unbind_type =1;//1标识QQ，2为微信
    /**
     * Both buttons are wired to this activity's onClick, with confirm on the left in dark gray and
     * cancel on the right in gray.
     */
    private void showQQUnBindPop() {
        unbind_type = 1;
        mUnbindAlertDialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_alert)
                .setText(R.id.alert_message_tv, "确认要解绑QQ登录吗？")
                .setText(R.id.left_btn_tv, "确定")
                .setTextColor(R.id.left_btn_tv, Color.DKGRAY)
                .setText(R.id.right_btn_tv, "取消")
                .setTextColor(R.id.right_btn_tv, Color.GRAY)
                .setOnClickListener(R.id.right_btn_tv, this)
                .setOnClickListener(R.id.left_btn_tv, this)
                .setDefaultAnimation()
                .setCancelable(true)
                .create();
        mUnbindAlertDialog.show();
    }

    /**
     * Same dialog as the QQ prompt; only the message and unbind_type differ.
     */
    private void showWXUnBindPop() {
        unbind_type = 2;
        mUnbindAlertDialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_alert)
                .setText(R.id.alert_message_tv, "确认要解绑微信登录吗？")
                .setText(R.id.left_btn_tv, "确定")
                .setTextColor(R.id.left_btn_tv, Color.DKGRAY)
                .setText(R.id.right_btn_tv, "取消")
                .setTextColor(R.id.right_btn_tv, Color.GRAY)
                .setOnClickListener(R.id.right_btn_tv, this)
                .setOnClickListener(R.id.left_btn_tv, this)
                .setDefaultAnimation()
                .setCancelable(true)
                .create();
        mUnbindAlertDialog.show();
    }

}

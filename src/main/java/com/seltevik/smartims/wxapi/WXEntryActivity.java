/*
 * Handles the reply WeChat returns after an authorization request and turns it into a login or an
 * account binding. onCreate passes the incoming intent to the application's WeChat API object,
 * which calls back onResp. A successful auth response yields a code that starts a chain of three
 * presenter requests, each answered in onSuccess, where request_type records which step the reply
 * belongs to. The application's wx_bind_type picks the login path (value 1) or the binding path.
 * The binding path, like every failure, reports by posting a MineBindResultBean on EventBus and
 * finishing.
 */
package com.seltevik.smartims.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.finalteam.toolsfinal.StringUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.common.eventbean.MineBindResultBean;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.ui.login.LoginContract;
import com.seltevik.smartims.ui.login.LoginPresenter;
import com.seltevik.smartims.ui.login.QuickLoginActivity;
import com.seltevik.smartims.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WXEntryActivity extends BaseMvpActivity<LoginPresenter> implements IWXAPIEventHandler,LoginContract.Login {
    private String TAG = "WXEntryActivity";

    /**
     * Advances the chain by one step per call, running inside runOnUiThread because the steps
     * start activities and show dialogs. Each branch sets request_type to the next step only after
     * issuing its presenter call, so the next reply is routed to the following branch.
     */
    @Override
    public void onSuccess(final String content) {
        Log.d(TAG,"contentshj request_type="+request_type);
        Log.d(TAG,"contentshj == getWx_bind_type="+ZlpApplication.getInstance().getWx_bind_type());
        showOrHideLoadingDlg(this, "网络请求中..", 101);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(request_type==1) {
                    try {
                        JSONObject json = new JSONObject(content);
                        // openid is kept in a field because steps 2 and 3 still need it after this
                        // JSON is gone; a missing key throws and ends the flow through onFailed.
                        openid = json.getString("openid");
                        String access_token = json.getString("access_token");
                        getPresenter().getWXUserInfo(access_token, openid);
                        showOrHideLoadingDlg(WXEntryActivity.this, "网络请求中..", 102);
                        request_type = 2;
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailed(e.getMessage());
                    }
                }else if(request_type==2){
                    // Both branches store the openid, the raw user-info reply and the result type
                    // "wx" on the application object; only the login branch shows the dialog
                    // again.
                    if(ZlpApplication.getInstance().getWx_bind_type()==1) {
                        getPresenter().authWX(openid, content);
                        ZlpApplication.getInstance().setOpenid(openid);
                        ZlpApplication.getInstance().setUser_info(content);
                        ZlpApplication.getInstance().setRes_type("wx");
                        showOrHideLoadingDlg(WXEntryActivity.this, "网络请求中..", 102);
                        request_type = 3;
                    }else{
                        getPresenter().authWXMine(openid, content);
                        ZlpApplication.getInstance().setOpenid(openid);
                        ZlpApplication.getInstance().setUser_info(content);
                        ZlpApplication.getInstance().setRes_type("wx");
                        request_type = 3;
                        Log.d(TAG,"request_type="+request_type);
                    }
                }else if(request_type==3){
                    //绑定微信
                    if(ZlpApplication.getInstance().getWx_bind_type()==1) {
                        // Any reply other than the exact string "200" leads to MainActivity after
                        // a delay, while "200" opens QuickLoginActivity carrying type 2 and the
                        // openid.
                        if (!"200".equals(content)) {
                            toMainActivity();
                        } else {
                            startActivity(new Intent(WXEntryActivity.this, QuickLoginActivity.class)
                                    .putExtra("type", 2).putExtra("openid", openid));
                            finish();
                        }
                    }else{
                        // On the binding path, success is reported as type 1 with errcode 0, the
                        // server reply as the message and the state text, for any EventBus
                        // subscriber of MineBindResultBean.
                        MineBindResultBean bean=new MineBindResultBean();
                        bean.setType(1);
                        bean.setErrcode(0);
                        bean.setMsg(content);
                        bean.setState("已绑定");
                        EventBus.getDefault().post(bean);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Reports any failure, including a JSON parse error from step 1, as a type 2 bean with errcode
     * -1 and closes the screen, so the chain stops whatever step request_type held.
     */
    @Override
    public void onFailed(String content) {
        //enter error
        Log.d(TAG,"onFailed content=" + content);
        showOrHideLoadingDlg(this, "网络请求中..", 101);
        MineBindResultBean bean=new MineBindResultBean();
        bean.setType(2);
        bean.setErrcode(-1);
        bean.setMsg(content);
        EventBus.getDefault().post(bean);
        finish();
    }
    @Override
    protected LoginPresenter createPresenter() {
        Log.d(TAG,"createPresenter");
        return new LoginPresenter();
    }

    /**
     * Waits 400 ms on mHandler before starting MainActivity and finishing this activity.
     */
    private void toMainActivity() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                finish();
            }
        }, 400);

    }

    @Override
    protected void setContentView() {
        Log.d(TAG,"setContentView");
    }

    @Override
    protected void initView() {
        Log.d(TAG,"initView");
    }

    @Override
    protected void initData() {
        Log.d(TAG,"initData");
    }
    @Override
    protected  void onDestroy(){
        super.onDestroy();
        MyActivityManager.getInstance().popOneActivity(this);
        Log.d(TAG,"onDestroy");
    }
    /**
     * Step counter for onSuccess: 1 expects the access-token JSON, 2 the user info, 3 the auth
     * result; onResp resets it to 1 for each new auth response.
     */
    private int request_type=1;
    /**
     * Stays empty until step 1 parses the token response.
     */
    private String openid="";
    /**
     * WeChat delivers its response in the launching intent; handleIntent parses it and calls onReq
     * or onResp on this activity.
     */
    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        //利用handleIntent方法来获取微信的请求和返回数据。
        ZlpApplication.getInstance().getApi().handleIntent(getIntent(),this);
    }
    @Override
    protected  void onStart(){
        super.onStart();
        Log.d(TAG,"onStart");
    }
    @Override
    protected  void onResume(){
        super.onResume();
        Log.d(TAG,"onResume");
    }
    @Override
    protected  void onStop(){
        super.onStop();
        Log.d(TAG,"onStop");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG,"onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG,"shjonResp="+baseResp.errStr +"resp.errCode="+baseResp.errCode);
        showOrHideLoadingDlg(this, "网络请求中..", 101);
        // Any code other than ERR_OK ends the flow here with a type 2 bean carrying the SDK error
        // code, and an empty errStr is replaced by a default cancellation message.
        if(baseResp.errCode!=BaseResp.ErrCode.ERR_OK){
            //OnEnterError
            MineBindResultBean bean=new MineBindResultBean();
            bean.setType(2);
            bean.setErrcode(baseResp.errCode);
            if(StringUtils.isEmpty(baseResp.errStr)){
                bean.setMsg("微信授权已取消");
            }else {
                bean.setMsg(baseResp.errStr);
            }
            EventBus.getDefault().post(bean);
            finish();
            return;
        }
        Log.d(TAG,"ERR_OK = "+baseResp.openId);
        // 1: auth response
        if(baseResp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
            // Only SendAuth responses start the chain; other successful responses leave the
            // activity open with nothing further done. The one-time code is exchanged for an
            // access token, and request_type is reset so that reply lands in step 1.
            String code=((SendAuth.Resp)baseResp).code;
            getPresenter().getWXAccessToken(code,"authorization_code");
            request_type=1;
            showOrHideLoadingDlg(this, "网络请求中..", 102);
        }
    }
}

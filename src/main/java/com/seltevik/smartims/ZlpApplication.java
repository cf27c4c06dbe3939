/*
 * Starts the app's libraries and push and call services once the process starts, and keeps a few
 * WeChat login values in memory. The system calls attachBaseContext first to install MultiDex.
 * Then onCreate stores the static instance and calls initData, which runs each SDK setup in turn
 * on the main thread, whatever process name it finds. initJpush posts a registration-id read for
 * 500 ms later and creates the notification channel whose id it passes to JPush. Login state is
 * read from LoginSpUtil: a stored non-null user info counts as logged in.
 */
package com.seltevik.smartims;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.seltevik.baselibrary.http.HttpUtils;
import com.seltevik.framelibrary.http.OkhttpEngine;
import com.seltevik.framelibrary.util.ZlpSpUtil;
import com.seltevik.smartims.common.web.weex.AppInterface;
import com.seltevik.smartims.common.web.weex.ImageAdapter;
import com.seltevik.smartims.ui.call.NimCallActivity;
import com.seltevik.smartims.ui.call.NimCallHelper;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.login.UserInfoResult;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.SystemUtil;
import com.seltevik.smartims.util.galleryfinal.GalleryFinalUtil;

import java.util.List;

public class ZlpApplication extends Application {
    private static final String TAG = "ZlpApplication";

    /**
     * These four fields exist only in memory; the setters just assign them, so the values are lost
     * when the process dies. wx_bind_type starts at 1 and the strings start empty, not null.
     */
    private int wx_bind_type = 1;
    private String user_info = "";
    // WeChat user's openid
    private String openid = "";
    private String res_type = "";

    /**
     * Set in onCreate, so getInstance returns null before the system has created the application.
     */
    private static ZlpApplication mInstance;

    /**
     * Built as the Application is constructed on the main thread, so the Runnable that initJpush
     * posts runs on the main looper.
     */
    Handler myHandler = new Handler();

    public int getWx_bind_type() {
        return wx_bind_type;
    }

    public void setWx_bind_type(int wx_bind_type) {
        this.wx_bind_type = wx_bind_type;
    }

    public String getUser_info() {
        return user_info;
    }

    public void setUser_info(String user_info) {
        this.user_info = user_info;
    }


    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getRes_type() {
        return res_type;
    }

    public void setRes_type(String res_type) {
        this.res_type = res_type;
    }

    public static ZlpApplication getInstance() {
        return mInstance;
    }

    // WeChat open API instance
    private IWXAPI api = null;

    public IWXAPI getApi() {
        return api;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before any class of a secondary dex file is loaded, so ahead of onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int myPid = android.os.Process.myPid();
        String processName = SystemUtil.getProcessName(this, myPid);
        Log.d(TAG, "onCreate processName="+processName);

        // Assigned before initData, so getInstance already returns this object while the SDKs
        // below start.
        mInstance = this;
        initData();
    }

    private void initData() {
        Log.d(TAG, "initData");
        GDTADManager.getInstance().initWith(this, "YOUR_GDT_APP_ID");
        GlobalSetting.setChannel(9);

        ZlpSpUtil.init(this);
        // Downsampling lets Fresco decode large images at a reduced size rather than at full
        // resolution.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build());
        HttpUtils.init(new OkhttpEngine());

        initNim();
        initWeex();
        initWeiXinLogin();
        GalleryFinalUtil.getInstance().init(this);

        initJpush();
    }

    /**
     * Registers the app with WeChat for login.
     */
    private void initWeiXinLogin() {
        // The true argument asks the WeChat SDK to check the app signature; registerApp must
        // follow with the same id before the api is used.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initWeex() {
        // The catch prints any failure and swallows it, so a Weex setup error does not stop
        // WeChat, gallery or JPush setup that follow in initData.
        try {
            InitConfig config = new InitConfig.Builder().setImgAdapter(new ImageAdapter()).build();
            WXSDKEngine.initialize(this, config);
            // Weex pages reach AppInterface through the module name "appInterface".
            WXSDKEngine.registerModule("appInterface", AppInterface.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNim() {
        // The true flag registers the observer, and it stays registered for the life of the
        // process.
        NIMClient.init(this, NimCallHelper.getInstance().loginInfo(), NimCallHelper.getInstance().options());
        // 来电: the call screen answers it
        AVChatManager.getInstance().observeIncomingCall(new Observer<AVChatData>() {
            @Override
            public void onEvent(AVChatData data) {
                Intent intent = NimCallActivity.buildAnswerIntent(ZlpApplication.this, data);
                // Starting an activity from the Application context rather than an Activity
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, true);
    }

    /**
     * Public, so it can run again; each call posts another delayed read and creates the channel
     * again with the same id.
     */
    public void initJpush() {
        Log.d(TAG, "initJpush");
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        JPushInterface.setChannel(this, "developer-default");

        // The registration id is read 500 ms later. If registration has not finished by then, the
        // saved value is empty until MyJPushReceiver.onRegister saves the id it is given.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String registrationId = JPushInterface.getRegistrationID(ZlpApplication.this);
                Log.d(TAG, "jpush registrationId : " + registrationId);
                // The Xiaomi push id is only logged, never saved.
                String mi_registerId = MiPushClient.getRegId(getApplicationContext());
                Log.d(TAG, "mi_registerId = " + mi_registerId);
                ConfigUtil.saveJpushRegistrationId(registrationId);
                // Resume push if it was stopped
                if (JPushInterface.isPushStopped(ZlpApplication.this)) {
                    JPushInterface.resumePush(ZlpApplication.this);
                }
            }
        }, 500);
        // Runs straight away, so the channel exists before the delayed Runnable fires.
        initChannel();
    }

    private void initChannel() {
        try {
            // Notification channels exist only from API 26; older devices skip this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "initChannel start");
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (manager != null) {
                    String groupId = "70c295e01e";
                    String groupName = "\u81ea\u5b9a\u4e49\u901a\u77e5\u7ec4";
                    // The group is registered before the channel that names it through setGroup.
                    manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
                    // Must match the channel passed to JPushInterface.setChannel
                    String channelId = "developer-default";
                    String channelName = "\u81ea\u5b9a\u4e49\u901a\u77e5";
                    // IMPORTANCE_HIGH lets notifications on this channel make a sound and appear
                    // as heads-up.
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                    mChannel.setGroup(groupId);
                    // The URI names the package, so it must equal the application id for the raw
                    // sound to resolve. Once the channel exists on a device, Android keeps its
                    // sound and importance, so changes here do not reach it.
                    Uri uri = Uri.parse("android.resource://com.seltevik.smartims/raw/avchat_peer_busy");
                    mChannel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    mChannel.enableLights(true);
                    mChannel.enableVibration(true);
                    manager.createNotificationChannel(mChannel);
                    Log.d(TAG, "initChanne end");
                }
            }
        } catch (Exception e) {
            // Any exception here is printed and swallowed, so a channel error does not propagate
            // out of initJpush.
            e.printStackTrace();
        }
    }

    /**
     * Whether a user is logged in.
     *
     * @return
     */
    public boolean isLogin() {
        // Logged in means only that LoginSpUtil returns non-null user info.
        UserInfoResult.UserInfo loginInfo = getLoginInfo();
        if (loginInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Whether login is needed; if not logged in, opens the login page.
     *
     * @param context
     * @return
     */
    public boolean isNeedLogin(Context context, int intLoginType) {
        // The login intent gets no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity. The
        // method returns true once it has started LoginActivity.
        if (isLogin()) {
            return false;
        }
        context.startActivity(LoginActivity.buildIntent(context, intLoginType));
        return true;
    }

    /**
     * Reads the locally stored login info.
     *
     * @return
     */
    public UserInfoResult.UserInfo getLoginInfo() {
        return LoginSpUtil.getUserInfo();
    }

    /**
     * True only when a running process has this process's pid and a name equal to the package
     * name, the main process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        Log.i("shouldInit", "my.pid -> " + myPid + ",mainProcessName -> " + mainProcessName);
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            Log.i("ProcessCheck", "my.pid -> " + myPid + ",mainProcessName -> " + mainProcessName);
            Log.i("ProcessCheck", "info.pid -> " + info.pid + ",info.processName -> " + info.processName);
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}

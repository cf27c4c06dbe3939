/*
 * Native side of the page bridge. Most public methods answer through LocalHandleCallback with a
 * ReturnMap built by reply(). Actions that must be handled elsewhere go out through sendBroadcast,
 * limited to this app's package. Simple calls broadcast and reply 200 at once. upload shows a
 * photo popup on the main thread, sends the chosen file with UploadManager and toggles the loading
 * state by broadcast. toPhoto and toPicture return a picked path, which check then uploads.
 * updateInfo replies once the user-info request returns. Upload addresses come from the stored
 * config through getUploadUrl.
 */
package com.seltevik.smartims.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.finalteam.galleryfinal.FunctionConfig;

import com.seltevik.framelibrary.util.StringUtil;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.common.detectauth.BeanData;
import com.seltevik.smartims.common.upload.UploadManager;
import com.seltevik.smartims.common.upload.UploadResult;
import com.seltevik.smartims.common.userinfo.UserInfoContract;
import com.seltevik.smartims.common.userinfo.UserInfoPresenter;
import com.seltevik.smartims.ui.login.UserInfoResult;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.view.PhotoManager;
import com.seltevik.smartims.view.PhotoSelectPop;

/**
 * 页面(h5/weex)调用原生功能的实现
 * 结果以ReturnMap {"code":..., "data":...} 回调给页面, 200表示成功;
 * 需要页面处理的动作以广播发给BaseWebActivity
 */
public class WebUtil {
    private static final String TAG = "WebUtil";

    private static final int CODE_SUCCESS = 200;
    /**
     * Only local failures use 400. An upload error passes UploadManager's own errorCode to the
     * page instead.
     */
    private static final int CODE_FAILED = 400;

    /**
     * 加载框状态 101：隐藏  102：显示
     */
    private static final int STATUS_HIDE = 101;
    private static final int STATUS_SHOW = 102;

    // BaseWebActivity 监听的广播
    private static final String ACTION_OPEN_URL = "open url";
    /**
     * Receivers match these action strings exactly, so renaming one here must be matched where it
     * is registered. openUrl sends ACTION_OPEN_H5 and openWebUrl sends ACTION_OPEN_URL.
     */
    private static final String EXTRA_PAGE_URL = "page url";
    private static final String ACTION_OPEN_H5 = "open h5";
    private static final String EXTRA_H5_URL = "h5 url";
    private static final String ACTION_LOGIN = "login";
    private static final String ACTION_LOGOUT = "logout";
    private static final String ACTION_ID_CARD_CERTIFIED = "id card certified";
    private static final String ACTION_LOADING = "loading";
    private static final String ACTION_NET_REQUESTING = "net_requesting";
    /**
     * One extra key carries 101 or 102 for both ACTION_LOADING and ACTION_NET_REQUESTING.
     */
    private static final String EXTRA_UPLOADING = "uploading";
    private static final String ACTION_SHOW_TOAST = "show_toast";

    /**
     * reply() builds the map. Its code is 200, 400 or an upload error code, and its data is a
     * string.
     */
    public interface LocalHandleCallback {
        void invoke(ReturnMap map);
    }

    /**
     * 获取请求接口的userToken
     */
    public void getAppToken(LocalHandleCallback callback) {
        String token = LoginSpUtil.getToken();
        if (StringUtil.isStringValid(token)) {
            reply(callback, CODE_SUCCESS, token);
        } else {
            // A null or empty token gives 400 with empty data.
            reply(callback, CODE_FAILED, "");
        }
    }

    /**
     * 打开h5页面
     */
    public void openUrl(String url, LocalHandleCallback callback) {
        Log.d(TAG, "openUrl=" + url);
        sendBroadcast(new Intent(ACTION_OPEN_H5).putExtra(EXTRA_H5_URL, url));
        // 200 only means the broadcast was sent; any page opens later, in the receiver.
        reply(callback, CODE_SUCCESS, "");
    }

    /**
     * 打开weex页面
     */
    public void openWebUrl(String url, LocalHandleCallback callback) {
        Log.d(TAG, "openWebUrl=" + url);
        sendBroadcast(new Intent(ACTION_OPEN_URL).putExtra(EXTRA_PAGE_URL, url));
        reply(callback, CODE_SUCCESS, "");
    }

    /**
     * 关闭页面
     *
     * @param action close page：关闭当前页面  close other page：关闭其他页面  close_all_page：关闭所有页面
     */
    public void close(String action, LocalHandleCallback callback) {
        // The page's action string becomes the intent action unchanged, e.g. "close page". An
        // unknown string is still broadcast and still answered with 200.
        sendBroadcast(new Intent(action));
        reply(callback, CODE_SUCCESS, "");
    }

    /**
     * 选择(拍照或相册)图片并上传, 成功回调上传后的key
     *
     * @param type 上传文件的类型(目前只有图片)
     */
    public void upload(final Context context, String type, final LocalHandleCallback callback) {
        Log.d(TAG, "upload type=" + type);
        // The popup is UI, so it is built on the main thread whichever thread the page call
        // arrives on.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                PhotoSelectPop photoSelectPop = new PhotoSelectPop(context, false);
                photoSelectPop.setOnPhotoSelectCallback(new PhotoSelectPop.OnPhotoSelectCallback() {
                    @Override
                    public void onSuccess(String photoPath) {
                        uploadFile(photoPath, callback);
                    }

                    @Override
                    public void onFail(int requestCode, String errorMsg) {
                        reply(callback, CODE_FAILED, errorMsg);
                    }

                    // This path sends no reply to the page.
                    @Override
                    public void onLogout() {
                    }
                });
                photoSelectPop.show();
            }
        });
    }

    private void uploadFile(String photoPath, final LocalHandleCallback callback) {
        String url = getUploadUrl();
        // Without a photo path or a configured upload url, this answers 400 "上传失败" before any
        // loading state is shown.
        if (!StringUtil.isStringValid(photoPath) || !StringUtil.isStringValid(url)) {
            reply(callback, CODE_FAILED, "上传失败");
            return;
        }
        // Both upload callbacks send STATUS_HIDE first, so the loading state set here is cleared
        // on either outcome.
        sendUploadStatus(STATUS_SHOW);
        new UploadManager().upload(url, photoPath, new UploadManager.UploadCallback<String>() {
            @Override
            public void onUploadSuccess(String key) {
                sendUploadStatus(STATUS_HIDE);
                reply(callback, CODE_SUCCESS, key);
            }

            @Override
            public void onUploadError(int errorCode, String errorMsg) {
                sendUploadStatus(STATUS_HIDE);
                // The toast broadcast carries no text extra.
                sendBroadcast(new Intent(ACTION_SHOW_TOAST));
                reply(callback, errorCode, errorMsg);
            }
        });
    }

    /**
     * 图片上传地址(证件上传), 无配置时为null
     */
    private String getUploadUrl() {
        try {
            // Any null along this chain throws, and the catch turns that into null, which callers
            // treat as having no upload address.
            return ConfigUtil.getConfigInfo().getConfig_info().getUploadIdCard().getUrl();
        } catch (Exception e) {
            Log.d(TAG, "no upload url");
            return null;
        }
    }

    /**
     * 显示/隐藏加载框
     *
     * @param state 101：隐藏  102：显示
     */
    public void sendUploadStatus(int state) {
        sendBroadcast(new Intent(ACTION_LOADING).putExtra(EXTRA_UPLOADING, state));
    }

    /**
     * 显示/隐藏网络请求框
     *
     * @param state 101：隐藏  102：显示
     */
    public void sendNetRequestStatus(int state) {
        sendBroadcast(new Intent(ACTION_NET_REQUESTING).putExtra(EXTRA_UPLOADING, state));
    }

    public void login(LocalHandleCallback callback) {
        sendBroadcast(new Intent(ACTION_LOGIN));
        reply(callback, CODE_SUCCESS, "");
    }

    public void logout(LocalHandleCallback callback) {
        sendBroadcast(new Intent(ACTION_LOGOUT));
        reply(callback, CODE_SUCCESS, "");
    }

    /**
     * 从服务器更新用户信息(保存在LoginSpUtil), 已实名时发送身份证已认证;
     * 取到用户信息后回调, 请求失败时UserInfoPresenter只记日志, 不回调
     */
    public void updateInfo(final LocalHandleCallback callback) {
        new UserInfoPresenter(new UserInfoContract.View() {
            @Override
            public void onUserInfo(UserInfoResult.UserInfo userInfo) {
                // Putting the constant first keeps a null user_certify from throwing. Only "Y"
                // sends the certified broadcast, and the page gets 200 either way.
                if ("Y".equals(userInfo.getUser_certify())) {
                    sendBroadcast(new Intent(ACTION_ID_CARD_CERTIFIED));
                }
                reply(callback, CODE_SUCCESS, "");
            }

            @Override
            public void onDownloadAvatarSuccess(String avatarPath) {
            }
        }).getUserInfo();
    }

    /**
     * 跳转到主界面
     */
    public void toInterface(Context context, LocalHandleCallback callback) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
            // Activity context starts it in the caller's own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        reply(callback, CODE_SUCCESS, "");
    }

    /**
     * 拍照(人脸), 成功回调图片路径
     *
     * @param type 1：拍照  2：相册
     */
    public void toPhoto(Context context, int type, LocalHandleCallback callback) {
        // toPhoto and toPicture differ only in name; both pass type straight to PhotoManager.
        selectPhoto(context, type, callback);
    }

    /**
     * 从相册选择(证件), 成功回调图片路径
     *
     * @param type 1：拍照  2：相册
     */
    public void toPicture(Context context, int type, LocalHandleCallback callback) {
        selectPhoto(context, type, callback);
    }

    private void selectPhoto(final Context context, final int type, final LocalHandleCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // 不裁剪, 保留整张图片用于检测
                PhotoManager photoManager = new PhotoManager(context, type, new FunctionConfig.Builder().build());
                photoManager.setOnPhotoSelectCallback(new PhotoManager.OnPhotoSelectCallback() {
                    @Override
                    public void onSuccess(String path) {
                        reply(callback, CODE_SUCCESS, path);
                    }

                    @Override
                    public void onFail(int requestCode, String msg) {
                        reply(callback, CODE_FAILED, msg);
                    }
                });
            }
        });
    }

    /**
     * 上传toPhoto/toPicture得到的图片, 回调检测结果 BeanData{url,key,pass,msg}
     */
    public void check(ReturnMap picture, final LocalHandleCallback callback) {
        // Reads the path that a toPhoto/toPicture reply carried under data. optString gives ""
        // when the key is missing, which fails the check below and replies pass=false.
        String path = picture.optString("data");
        String url = getUploadUrl();
        if (!StringUtil.isStringValid(path) || !StringUtil.isStringValid(url)) {
            replyCheck(callback, null);
            return;
        }
        sendUploadStatus(STATUS_SHOW);
        new UploadManager().uploadTo(url, path, new UploadManager.UploadCallback<UploadResult.DataBean>() {
            @Override
            public void onUploadSuccess(UploadResult.DataBean data) {
                replyCheck(callback, data);
            }

            @Override
            public void onUploadError(int errorCode, String errorMsg) {
                sendBroadcast(new Intent(ACTION_SHOW_TOAST));
                replyCheck(callback, null);
            }
        });
    }

    private void replyCheck(LocalHandleCallback callback, UploadResult.DataBean data) {
        BeanData beanData = new BeanData();
        beanData.setUrl(data != null ? data.getUrl() : "");
        beanData.setKey(data != null ? data.getKey() : "");
        beanData.setPass(data != null);
        beanData.setMsg(data != null ? "检测成功" : "检测失败");
        // Always code 200; success is carried in pass. With no data the page gets url "", key "",
        // pass false and msg "检测失败". fastjson serializes the bean to a string, so data arrives as
        // JSON text, not as a nested object.
        reply(callback, CODE_SUCCESS, com.alibaba.fastjson.JSONObject.toJSONString(beanData));
    }

    /**
     * 打开实名认证页面
     */
    public void pushToRealNameAuthViewController() {
        // Broadcast only: with no callback, the page gets no reply for this call.
        sendBroadcast(new Intent(ACTION_OPEN_URL).putExtra(EXTRA_PAGE_URL, ConfigUtil.getIdCertificationUrlV2()));
    }

    private void reply(LocalHandleCallback callback, int code, String data) {
        // A null callback makes every reply a no-op, while the action itself still happens.
        if (callback != null) {
            callback.invoke(new ReturnMap<>(code, data));
        }
    }

    /**
     * BaseWebActivity 以 Context.registerReceiver 注册, 故用全局广播, 只发给本应用
     */
    private void sendBroadcast(Intent intent) {
        Context context = ZlpApplication.getInstance();
        // When there is no application instance, the broadcast is dropped and only logged.
        if (context == null) {
            Log.d(TAG, "no application, drop " + intent.getAction());
            return;
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs inline, before this returns. Otherwise it is posted
        // and runs later, after the caller has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}

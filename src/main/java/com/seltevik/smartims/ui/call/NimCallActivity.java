/*
 * Shows one intercom video call, either ringing out from caller data in an AppRingOut or answering
 * an incoming AVChatData, and picks the mode from the intent extras built by the two static
 * factories. initData reads those extras, builds an AVChatUI over the call layout, registers this
 * activity as the AVChat state observer and then drives the UI for that mode. A wait timer and,
 * after answering, a 55 s talk timer hang up through AVChatUI.onHangUp when they run out. Door
 * opening goes through OpenDoorPresenter, and a successful result can lead to an offline dialog or
 * to a face-check dialog that follows a WebSocket and a timer. Most paths end in onHangUp posted
 * on the inherited mHandler, uiExit clears that handler and finishes, and onDestroy undoes the
 * observer, the timers and any face-check socket still open.
 */
package com.seltevik.smartims.ui.call;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.seltevik.baselibrary.dialog.AlertDialog;
import com.seltevik.baselibrary.ioc.FindById;
import com.seltevik.baselibrary.ioc.OnClick;
import com.seltevik.smartims.R;
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.common.open.OpenContract;
import com.seltevik.smartims.common.open.OpenDoorPresenter;
import com.seltevik.smartims.common.open.OpenResult;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.http.OpenDoorHttpCallback;
import com.seltevik.smartims.socket.SocketManagerImpl;
import com.seltevik.smartims.socket.myinterface.SocketCallBackListener;
import com.seltevik.smartims.ui.call.model.AppRingOut;
import com.seltevik.smartims.ui.main.KeyBean;
import com.seltevik.smartims.util.FrescoHelper;
import com.seltevik.smartims.util.PermissionUtils;
import com.seltevik.smartims.util.SystemUtil;
import com.seltevik.smartims.util.qrcode.QrcodeScannerActivity;

import java.util.Map;

/**
 * Description:呼叫页
 */
public class NimCallActivity extends BaseMvpActivity<CallPresenter> implements OpenContract.View, AVChatUI.AVChatListener, AVChatStateObserver, NimCallView {

    private static final String TAG = "NimCallActivity";

    /**
     * Extra keys shared by the two factories and getIntentData; a ring-out intent carries the
     * caller and the type, an answer intent carries the type and the AVChatData.
     */
    private static final String INTENT_APP_RING_OUT = "intent_app_ring_out";
    private static final String INTENT_CALL_TYPE = "intent_call_type";
    private static final String INTENT_AVCHAT_DATA = "intent_avchat_data";

    /**
     * Call modes stored under INTENT_CALL_TYPE; getIntentData falls back to CALL_TYPE_RING_OUT
     * when the extra is missing.
     */
    private static final int CALL_TYPE_RING_OUT = 1001;
    private static final int CALL_TYPE_ANSWER = 1002;

    /**
     * Upper bound on avatar load attempts: the first runs at 1000 ms and retries follow every 500
     * ms, so checks stop by about 5.5 s.
     */
    private static final int MAX_LOAD_CAPTURE_COUNT = 10;

    @FindById(R.id.rl_call)
    private RelativeLayout mRlCall;
    @FindById(R.id.visitor_capture_iv)
    private SimpleDraweeView mIvAvatar;
    @FindById(R.id.call_indicator_iv)
    private ImageView mCallIndicatorIv;
    @FindById(R.id.answer_tv)
    private TextView mAnswerTv;
    @FindById(R.id.count_down_tv)
    private TextView mTvTime;

    //室口机名称
    @FindById(R.id.caller_gate_tv)
    private TextView mCallerGateTv;
    //小区名称
    @FindById(R.id.caller_zone_tv)
    private TextView mCallerZoneTv;
    @FindById(R.id.peer_hangup_rl)
    private RelativeLayout mPeerHangupRl;

    /**
     * Offline dialog built in showOfflineDialog; it offers QR scanning or cancel, and both buttons
     * hang up.
     */
    private AlertDialog mAlertDialog;

    /**
     * Face-check dialog built in CreateOpenDoorDialog; onDestroy and the delayed socket close both
     * test it.
     */
    private AlertDialog openAlertDialog;

    //平台或APP呼叫App,发起呼叫的App账号
    private AppRingOut mAppRingOut;

    //接听的呼叫数据
    private AVChatData mAVChatData;

    //呼叫的类型
    private int mCallType;

    //音视频通话界面
    private AVChatUI mAvChatUI;

    /**
     * Talk timer, started only once the call is answered; see startCallCountDown.
     */
    private CountDownTimer mCallCountDown;

    /**
     * Wait timer for an unanswered ring-out, created lazily and then reused.
     */
    private CountDownTimer mCallInWaitCountDown;

    //已加载图片的次数
    private int mLoadCount;

    /**
     * Buttons of the offline dialog, looked up again each time that dialog is built.
     */
    private TextView offline_cancle, offline_scan;

    /**
     * Presenter used by the face-check flow only to record an abnormal attempt; it is replaced
     * with a view-less instance each time the face branch runs.
     */
    private OpenDoorPresenter openDoorPresenter;

    /**
     * WebSocket target for the face check, stored as host and port joined by a colon, e.g. host h
     * with port 9000 gives h:9000.
     */
    private String wsip = null;
    private String port = null;

    /**
     * Face-check settings copied from the open result: boc_sorce is the number shown in the first
     * prompt, boc_timeout is the timer length in seconds, boc_force equal to Y turns a timeout
     * into a retry prompt, and user_faceOpen plus one is shown on success.
     */
    private int user_faceOpen = 0;
    private int boc_sorce = 0;
    private String boc_force = null;
    private int boc_timeout = 0;

    /**
     * Views of the face-check dialog, filled in by CreateOpenDoorDialog and null until then.
     */
    private TextView open_state_tip = null;
    private TextView door_state = null;
    private ProgressBar door_state_progress = null;
    private ImageView door_state_img = null;
    private ImageView iv_alert_ad_close = null;
    /**
     * Face-check timer of boc_timeout seconds; a socket message that arrives in time cancels it,
     * and so does the dialog's close icon.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Set when the socket delivers a text message; the timer's onFinish shows the failure state
     * only while this is still false.
     */
    private boolean openDoorCallBack = false;
    /**
     * True while the face-check timer runs; a socket message that arrives after it turns false is
     * handled as a late, abnormal attempt.
     */
    private boolean is_count = false;
    /**
     * This is kept apart from mHandler because onPause, uiExit and onAnswerCall clear everything
     * queued on mHandler. The 5 s socket close and the hangup after the peer leaves, posted here,
     * are not cleared by them.
     */
    Handler myHandler = new Handler();

    /**
     * When set, its gate id is handed to the socket manager before the WebSocket starts.
     */
    private KeyBean keyBean = null;

    /**
     * @param context 上下文
     * @param callBean 主叫信息
     * @return 呼叫界面的Intent
     */
    public static Intent buildCallIntent(Context context, AppRingOut callBean) {
        // Ring-out intent: it has no AVChatData extra, so getIntentData leaves mAVChatData null.
        Intent intent = new Intent(context, NimCallActivity.class);
        intent.putExtra(INTENT_APP_RING_OUT, callBean);
        intent.putExtra(INTENT_CALL_TYPE, CALL_TYPE_RING_OUT);
        return intent;
    }

    /**
     * Answer intent: it has no AppRingOut, so mAppRingOut stays null and the direct-open and
     * outgoing-call branches in onClick are skipped.
     */
    public static Intent buildAnswerIntent(Context context, AVChatData callData) {
        Intent intent = new Intent(context, NimCallActivity.class);
        intent.putExtra(INTENT_CALL_TYPE, CALL_TYPE_ANSWER);
        intent.putExtra(INTENT_AVCHAT_DATA, callData);
        return intent;
    }

    /**
     * Reads the three extras. With no intent the fields keep their defaults, so mCallType stays 0
     * and updateUIByCallType takes the answer branch.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mAppRingOut = intent.getParcelableExtra(INTENT_APP_RING_OUT);
        mCallType = intent.getIntExtra(INTENT_CALL_TYPE, CALL_TYPE_RING_OUT);
        mAVChatData = (AVChatData) intent.getSerializableExtra(INTENT_AVCHAT_DATA);

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_call);
    }

    @Override
    protected void initData() {

        // The extras must be read first, because both the AVChatUI data and the mode branch below
        // depend on them.
        getIntentData();

        // Reset to false in onDestroy.
        mIsNimCalling = true;
        // AVChatUI receives the call layout and this activity as both its listener and its state
        // observer.
        mAvChatUI = new AVChatUI(this, mRlCall, this, this);
        // This registration is undone in onDestroy by passing false.
        AVChatManager.getInstance().observeAVChatState(this, true);

        updateUIByCallType(mCallType);

        // Requests the microphone. The callback ignores the result, so in this class the only
        // reaction to a denial is the toast in onRequestPermissionsResult.
        new PermissionUtils().checkAudio(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionResult(boolean result) {

            }
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initTitle() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the audio request code is handled. The toast appears when exactly one result came
        // back and it was denied, so an empty result array shows nothing.
        switch (requestCode) {
            case PermissionUtils.PERMISSION_REQUEST_CODE_AUDIO:
                if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.if_you_refuse_audio_permission_you_will_not_use_audio_normally), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void updateUIByCallType(int callType) {

        // Ring-out: show the answer button and stop at once if the call is already past its
        // timeout; otherwise fill the caller text and start the avatar retries, the ringtone, the
        // wait timer and, if needed, a login.
        if (callType == CALL_TYPE_RING_OUT) {
            mAnswerTv.setVisibility(View.VISIBLE);
            // A timed-out call is hung up before any ringing or timer starts.
            if (mAppRingOut != null && NimCallHelper.getInstance().isCallTimeOut(mAppRingOut)) {
                Log.d(TAG, "timeout");
                mAvChatUI.onHangUp();
                return;
            }

            // The gate name is split on single spaces, and exactly two parts fill the zone and
            // then the gate. For example "ZoneA Gate3" gives zone ZoneA and gate Gate3, while one
            // or three parts leave both views unchanged.
            String[] gates = mAppRingOut.getGateName().split(" ");
            Log.d(TAG, "mAppRingOut.getGateName() = " + mAppRingOut.getGateName());
            if (gates.length == 2) {
                mCallerZoneTv.setText(gates[0]);
                mCallerGateTv.setText(gates[1]);
            }

            Log.d(TAG, "call avatar : " + mAppRingOut.getUserAvatarUrl());
            // Posted on mHandler, so onPause, uiExit and onAnswerCall drop any attempt still
            // pending.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        //加载访客抓拍的图片
                        mLoadCount++;
                        //设置图片大小
                        int width = mIvAvatar.getWidth();
                        int height = mIvAvatar.getHeight();
                        // The image loads only once the view is wider than half the window, which
                        // means layout has sized it; until then the task reposts itself every 500
                        // ms. mLoadCount is incremented before the test, so attempt 10 is the last
                        // one and does not repost.
                        if (mIvAvatar.getWidth() > getWindow().getDecorView().getWidth() / 2) {
                            FrescoHelper.loadResizeImage(mIvAvatar, Uri.parse(mAppRingOut.getUserAvatarUrl()), width, height);

                        } else if (mLoadCount < MAX_LOAD_CAPTURE_COUNT) {
                            mHandler.postDelayed(this, 500);
                        }
                        Log.d(TAG, "avatar width = " + width + " ; window width=" + getWindow().getDecorView().getWidth());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

            //播放铃声
            AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);

            //启动呼出等待倒计时
            startCallWaitCountDown();

            //判断是否登录
            if (NIMClient.getStatus() != StatusCode.LOGINED) {
                // When the NIM client is not logged in, a login is started with a null argument,
                // and this method does not wait for its result.
                Log.d(TAG, "status != logined");
                NimCallHelper.getInstance().login(null);
                Log.d(TAG, "do login");
            }

        } else {
            // Answer mode: the received AVChatData goes to AVChatUI, which is switched to the
            // incoming video state and told to start receiving.
            mAvChatUI.setAVChatData(mAVChatData);
            mAvChatUI.onCallStateChange(CallStateEnum.INCOMING_VIDEO_CALLING);
            mAvChatUI.onReceive();
        }
    }

    private void startCallWaitCountDown() {
        // The timer is built once, with the duration NimCallHelper derives from mAppRingOut, and
        // later calls restart the same instance. Only onFinish acts: it hangs up a call that was
        // never answered.
        if (mCallInWaitCountDown == null) {
            mCallInWaitCountDown = new CountDownTimer(NimCallHelper.getInstance().getCallTimeOutRelease(mAppRingOut), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    //不处理
                }

                @Override
                public void onFinish() {
                    if (mAvChatUI != null) {
                        Log.d(TAG, "hangup");
                        mAvChatUI.onHangUp();
                    }
                }
            };
        }
        mCallInWaitCountDown.start();
    }

    /**
     * Cancels without clearing the field, so startCallWaitCountDown can restart the same timer.
     */
    private void stopCallWaitCountDown() {
        if (mCallInWaitCountDown != null) {
            mCallInWaitCountDown.cancel();
        }
    }

    /**
     * 判断网络
     */
    private void checkNetStatus() {
        SystemUtil.checkNetworkConnection(this);
    }

    @Override
    protected CallPresenter createPresenter() {
        return new CallPresenter();
    }


    @Override
    protected void onDestroy() {

        // Teardown order: the calling flag and the observer first, then both call timers.
        mIsNimCalling = false;
        AVChatManager.getInstance().observeAVChatState(this, false);
        if (mCallCountDown != null) {
            mCallCountDown.cancel();
        }
        stopCallWaitCountDown();
        // A face-check dialog still showing (its close icon not tapped) goes with the screen, and
        // so do the socket and the listener it attached.
        if (openAlertDialog != null && openAlertDialog.isShowing()) {
            openAlertDialog.dismiss();
            SocketManagerImpl.getInstance().detachView();
            SocketManagerImpl.getInstance().closeWebSocket();
        }

        super.onDestroy();

        // Removes this activity from MyActivityManager after the base teardown.
        MyActivityManager.getInstance().popOneActivity(this);
    }


    @OnClick({R.id.answer_tv, R.id.hangup_tv, R.id.tvDirectOpenDoor})
    private void onClick(View v) {
        switch (v.getId()) {
            // Direct open works only in ring-out mode. The request uses the caller's device id,
            // and its result comes back through this activity's OpenContract.View callbacks.
            case R.id.tvDirectOpenDoor:
                //直接开门
                if (mAppRingOut == null) break;    // 来电(接听)没有呼出的门禁
                // A fresh presenter for each tap, separate from the field that the face-check flow
                // uses.
                OpenDoorPresenter openDoorPresenter = new OpenDoorPresenter(this);
                openDoorPresenter.openDoor(mAppRingOut.getDeviceId());
                break;

            // Answering: in ring-out mode, first place an outgoing video call to the gate's AV id,
            // then switch the screen to the talking state and tell the presenter.
            case R.id.answer_tv:
                if (mAppRingOut != null) {
                    //呼出
                    mAvChatUI.outGoingCalling(mAppRingOut.getGateAvId(), AVChatType.VIDEO);
                }
                onAnswerCall();
                getPresenter().ringUp();
                break;

            case R.id.tvAppCallPlatformReject:
            case R.id.hangup_tv:

                // Both the presenter and AVChatUI are told; the same onHangUp also ends the call
                // on timer expiry and on the door-open paths.
                getPresenter().hangUp();
                mAvChatUI.onHangUp();
                break;
        }
    }

    @Override
    public void uiExit() {
        Log.d(TAG, "on ui exit");
        // Pending posts are cleared so that avatar retries and the dialogs' hangups do not run
        // after finish.
        mHandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    public void showNoCameraPermissionView() {

        // Asked when the call needs the camera; a denial hangs the call up, and a grant leaves it
        // running.
        new PermissionUtils().checkCamera(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionResult(boolean result) {
                if (!result) {
                    mAvChatUI.onHangUp();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This drops any pending avatar retries and hangups posted from the dialogs. Those posted
        // tasks do not run if the activity pauses first.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Moves from ringing to talking: silence the ringtone, hide the visitor image, drop pending
     * avatar retries, mark the indicator as answered and swap the wait timer for the talk timer.
     */
    private void onAnswerCall() {

        AVChatSoundPlayer.instance().stop();

        mIvAvatar.setVisibility(View.GONE);
        mHandler.removeCallbacksAndMessages(null);
        mCallIndicatorIv.setBackgroundResource(R.color.callIndicatorAnswer);
        mAnswerTv.setVisibility(View.GONE);

        stopCallWaitCountDown();
        startCallCountDown();
    }

    /**
     * Runs 55 000 ms, ticking each second. Each tick writes the whole seconds left, e.g. 12 300 ms
     * shows "12s", by calling the base class's postDelay with setText on mTvTime and no delay.
     * When it ends, the call is hung up.
     */
    private void startCallCountDown() {

        //通话倒计时55秒
        Log.d(TAG, "start tick");
        mCallCountDown = new CountDownTimer(55000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "tick = " + millisUntilFinished / 1000);
                postDelay(mTvTime, "setText", 0, new Class[]{CharSequence.class}, millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                if (mAvChatUI != null) {
                    mAvChatUI.onHangUp();
                }
            }
        };
        mCallCountDown.start();
    }

    @Override
    public void onUserJoined(String account) {
        // Only the calling side sets up the large preview when the peer joins.
        if (mCallType == CALL_TYPE_RING_OUT) {
            mAvChatUI.initLargePreviewSurface();
        }
    }

    @Override
    public void onUserLeave(String account, int event) {
        Log.d(TAG, "onUserLeave,account=" + account + ";;event=" + event);

        // Shows the peer-hung-up banner, then hangs up 1.5 s later on myHandler, so a pause does
        // not cancel it.
        mPeerHangupRl.setVisibility(View.VISIBLE);

        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAvChatUI.onHangUp();
            }
        }, 1500);

    }

    @Override
    public void onLeaveChannel() {
        Log.d(TAG, "onLeaveChannel");
    }

    @Override
    public void onProtocolIncompatible(int status) {
        Log.d(TAG, "onProtocolIncompatible,status=" + status);
    }

    @Override
    public void onDisconnectServer(int code) {
        Log.d(TAG, "onDisconnectServer");
    }

    @Override
    public void onCallEstablished() {
        // Marks AVChatUI's established flag; nothing else in this class reads it.
        mAvChatUI.isCallEstablish.set(true);
    }

    @Override
    public void onDeviceEvent(int code, String desc) {
        Log.d(TAG, "onDeviceEvent,code=" + code + ";;desc=" + desc);
    }

    /**
     * From here through onTakeSnapshotResult, the observer callbacks either log or have empty
     * bodies, except the two frame filters, which return false.
     */
    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {

    }

    @Override
    public void onFirstVideoFrameAvailable(String account) {
        Log.d(TAG, "onFirstVideoFrameAvailable");
    }

    @Override
    public void onFirstVideoFrameRendered(String user) {
        Log.d(TAG, "onFirstVideoFrameRendered");
    }

    @Override
    public void onVideoFpsReported(String account, int fps) {
        Log.d(TAG, "onVideoFpsReported");
    }

    @Override
    public void onVideoFrameResolutionChanged(String user, int width, int height, int rotate) {

    }

    @Override
    public void onAudioToVideo() {

    }

    @Override
    public void onVideoToAudio() {

    }

    @Override
    public void onAudioRecordingCompletion(String file) {

    }

    @Override
    public void onAVRecordingCompletion(String account, String file) {

    }

    @Override
    public void onLowStorageSpaceWarning(long availableSize) {

    }

    @Override
    public void onConnectionTypeChanged(int netType) {

    }

    @Override
    public void onNetworkQuality(String user, int quality, AVChatNetworkStats stats) {

    }

    @Override
    public void onAudioMixingEvent(int event) {

    }

    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
        return false;
    }

    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
        return false;
    }

    @Override
    public void onAudioDeviceChanged(int device) {

    }

    @Override
    public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {

    }

    @Override
    public void onSessionStats(AVChatSessionStats sessionStats) {

    }

    @Override
    public void onLiveEvent(int event) {

    }

    @Override
    public void onTakeSnapshotResult(String account, boolean success, String file) {

    }

    /**
     * The back key does nothing, and finish is called only from uiExit.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Door opened from the direct-open button: post a hangup on mHandler and tell the presenter.
     */
    @Override
    public void onOpenSuccess(OpenResult dataJson) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAvChatUI.onHangUp();
            }
        });
        getPresenter().hangUp();
    }

    /**
     * A failure is ignored, and the call keeps running.
     */
    @Override
    public void onOpenFailed(KeyBean keyBean) {

    }

    /**
     * Turns an open result into UI on the main thread. A null result or CODE_NO_KEY hangs up, and
     * CODE_SUCCESS with data opens either the offline dialog or the face check. Any other code, or
     * missing data, leaves the call as it is.
     */
    public void toShowDialog(final OpenResult openResult) {
        Log.d(TAG, "onOpenSuccess");

        runOnUiThread(new Runnable() {
            public void run() {
                if (openResult != null) {
                    if (openResult.getCode() == OpenDoorHttpCallback.CODE_NO_KEY) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAvChatUI.onHangUp();
                            }
                        });

                    } else if (openResult.getCode() == OpenDoorHttpCallback.CODE_SUCCESS) {

                        OpenResult.DataBean dataBean = openResult.getData();
                        if (dataBean != null) {

                            //离线调用分支
                            if (!"Y".equals(dataBean.getOnline())) {
                                showOfflineDialog();
                                return;
                            }
                            // The dialog is built before the timer and the socket, so their
                            // callbacks find its views already set.
                            CreateOpenDoorDialog();

                            OpenResult.OpenFace openFace = dataBean.getOpenface();
                            if (openFace != null) {

                                // For example, port 9000 becomes the string "9000", and wsip
                                // becomes the returned host plus ":9000".
                                port = "" + openFace.getPort();
                                wsip = openFace.getWsip() + ":" + port;
                                user_faceOpen = openFace.getUser_faceOpen();
                                boc_sorce = openFace.getBoc_sorce();
                                boc_force = openFace.getBoc_force();
                                boc_timeout = openFace.getBoc_timeout();

                                if (open_state_tip != null) {
                                    // The first prompt shows boc_sorce as the seconds, while the
                                    // timer below runs for boc_timeout; each tick then shows the
                                    // timer's own seconds left.
                                    open_state_tip.setText(Html.fromHtml("请在<font color='#FF8247'>" + boc_sorce + "秒</font>内在门禁前进行人脸检测"));
                                }

                                // boc_timeout is in seconds, so for example 30 gives a 30 000 ms
                                // timer that ticks each second.
                                countDownTimer = new CountDownTimer(boc_timeout * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        open_state_tip.setText(Html.fromHtml("请在<font color='#FF8247'>" + millisUntilFinished / 1000 + "秒</font>内在门禁前进行人脸检测"));
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Ends the window in which a socket message counts as a
                                        // normal opening.
                                        is_count = false;
                                        // With boc_force set to Y, a missing face only prompts a
                                        // retry with a warning icon; otherwise the attempt is
                                        // recorded through updateOpenCount and flagged.
                                        if ("Y".equals(boc_force)) {
                                            if (!openDoorCallBack) {
                                                door_state.setText("无法检测到人脸,请重试");
                                                open_state_tip.setText("请在门禁前进行人脸检测");
                                                door_state.setTextColor(Color.parseColor("#FFAF2F"));
                                                open_state_tip.setTextColor(Color.parseColor("#FFAF2F"));
                                                door_state_img.setVisibility(android.view.View.VISIBLE);
                                                door_state_progress.setVisibility(android.view.View.GONE);
                                                door_state_img.setBackgroundResource(R.drawable.tanhao);
                                            }
                                        } else {
                                            if (!openDoorCallBack) {
                                                // The attempt is recorded on the key of the door this call opened.
                                                openDoorPresenter.updateOpenCount(mAppRingOut.getDeviceId());
                                                door_state.setText("无法检测到人脸");
                                                open_state_tip.setText("本次异常行为已记录");
                                                door_state.setTextColor(Color.parseColor("#FFAF2F"));
                                                open_state_tip.setTextColor(Color.parseColor("#FFAF2F"));
                                            }
                                        }

                                        // Whatever the outcome, the socket is closed 5 s after the
                                        // timer ends, on myHandler so that a pause does not skip
                                        // it.
                                        myHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (openAlertDialog != null) {
                                                    SocketManagerImpl.getInstance().closeWebSocket();
                                                }
                                            }
                                        }, 5000);
                                    }
                                };
                                Log.d(TAG, "countDownTimer = " + countDownTimer);
                                if (countDownTimer != null) {
                                    countDownTimer.start();
                                    // is_count is set after start and cleared only in onFinish.
                                    is_count = true;
                                    Log.d(TAG, "countDownTimer OK = " + countDownTimer);
                                }

                                // Cleared before the socket listener is attached, so a message
                                // from an earlier check cannot count.
                                openDoorCallBack = false;

                                // Built with a null view; this flow uses it only for
                                // updateOpenCount.
                                openDoorPresenter = new OpenDoorPresenter(null);

                                // A disconnect shows the error state but leaves the timer running.
                                // Any text message, whatever its content, is taken as the door's
                                // answer.
                                SocketManagerImpl.getInstance().attachView(new SocketCallBackListener() {
                                    @Override
                                    public void onSocketState(boolean isConnect) {

                                        Log.d(TAG, "onSocketState=" + isConnect);
                                        //连接断开
                                        if (!isConnect) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    open_state_tip.setText("请重试开门或者使用扫码开门");
                                                    door_state.setText("等待信号异常,请重试");
                                                    door_state.setTextColor(Color.parseColor("#FF0000"));
                                                    open_state_tip.setTextColor(Color.parseColor("#777777"));
                                                    door_state_img.setVisibility(android.view.View.VISIBLE);
                                                    door_state_progress.setVisibility(android.view.View.GONE);
                                                    door_state_img.setBackgroundResource(R.drawable.error_tip);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onTextMessage(String message) {
                                        Log.d(TAG, "onTextMessage=" + message);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Any message sets this flag, so onFinish will not
                                                // overwrite the result shown here.
                                                openDoorCallBack = true;

                                                // A message after the timer is recorded like a
                                                // timeout. One during the timer counts as success:
                                                // it shows user_faceOpen + 1 (e.g. 3 gives 4) and
                                                // stops the timer.
                                                if (!is_count) {
                                                    openDoorPresenter.updateOpenCount(mAppRingOut.getDeviceId());
                                                    door_state.setText("无法检测到人脸");
                                                    open_state_tip.setText("本次异常行为已记录");
                                                    door_state.setTextColor(Color.parseColor("#FFAF2F"));
                                                    open_state_tip.setTextColor(Color.parseColor("#FFAF2F"));
                                                } else {

                                                    open_state_tip.setText("已经连续" + (user_faceOpen + 1) + "次正常开门,请继续保持哦~");
                                                    door_state.setText("人脸检测成功,门已开");
                                                    door_state.setTextColor(Color.parseColor("#7AB43F"));
                                                    open_state_tip.setTextColor(Color.parseColor("#7AB43F"));
                                                    countDownTimer.cancel();
                                                }

                                            }
                                        });
                                    }
                                });

                                // The gate id is handed over before the connection starts.
                                if (keyBean != null) {
                                    SocketManagerImpl.getInstance().setGate_id(keyBean.getGate_id());
                                }
                                SocketManagerImpl.getInstance().startWebSocket(wsip);

                            }
                        }
                    }
                } else {
                    Log.d(TAG, "ZHENGCHANGKAIMEN");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAvChatUI.onHangUp();
                        }
                    });
                }
            }
        });

    }


    private void CreateOpenDoorDialog() {
        // The dialog is not cancelable. It closes only through the close icon, which also cancels
        // the timer, closes the socket and hangs up, or with the screen in onDestroy.
        openAlertDialog = new AlertDialog.Builder(this).setContentView(R.layout.dialog_opendoor)
                .setDefaultAnimation().setCancelable(false).create();

        // The views are fetched from the created dialog before it is shown, and kept in fields for
        // the timer and socket callbacks.
        open_state_tip = openAlertDialog.findViewById(R.id.open_state_tip);
        door_state = openAlertDialog.findViewById(R.id.door_state);

        door_state_progress = openAlertDialog.findViewById(R.id.door_state_progress);
        door_state_img = openAlertDialog.findViewById(R.id.door_state_img);
        iv_alert_ad_close = openAlertDialog.findViewById(R.id.iv_alert_ad_close);

        openAlertDialog.show();

        //dialog的按钮点击事件
        iv_alert_ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlertDialog.dismiss();

                //取消倒计时
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                SocketManagerImpl.getInstance().closeWebSocket();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAvChatUI.onHangUp();
                    }
                });
            }
        });
    }


    /**
     * Builds the dialog on the UI thread. Both buttons dismiss it and post a hangup on mHandler,
     * and the scan button first opens QrcodeScannerActivity.
     */
    private void showOfflineDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                mAlertDialog = new AlertDialog.Builder(NimCallActivity.this).setContentView(R.layout.dialog_offline)
                        .setDefaultAnimation().setCancelable(false).create();

                mAlertDialog.show();

                // The buttons are wired after show; their fields are overwritten each time this
                // dialog is built.
                offline_cancle = mAlertDialog.findViewById(R.id.offline_cancle);
                offline_scan = mAlertDialog.findViewById(R.id.offline_scan);
                offline_scan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goScan();
                        mAlertDialog.dismiss();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAvChatUI.onHangUp();
                            }
                        });

                    }
                });
                offline_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAvChatUI.onHangUp();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Starts the QR scanner as a separate activity; this screen stays open until its posted hangup
     * runs.
     */
    private void goScan() {
        Intent intent = new Intent(this, QrcodeScannerActivity.class);
        startActivity(intent);
    }
}

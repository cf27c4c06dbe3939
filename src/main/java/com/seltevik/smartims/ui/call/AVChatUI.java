/*
 * Drives one audio or video call through the AVChat SDK, for either side: outGoingCalling starts a
 * call as the caller, while for an incoming call setAVChatData must supply the call data before
 * the view's onReceive or onRefuse is handled. UI events arrive through the AVChatUIListener
 * methods, and SDK callee-ack and hang-up events arrive through two observers registered in the
 * constructor. Both paths record progress in mCallState, isCallEstablish and destroyRTC. Teardown
 * runs through hangUp, closeRtc or handleAcceptFailed, which disable the RTC engine at most once
 * between them. It then goes through closeSessions, which unregisters the observers, shows an exit
 * toast chosen by the exit code and calls the AVChatListener's uiExit.
 */
package com.seltevik.smartims.ui.call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.seltevik.smartims.R;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.ui.call.permission.BaseMPermission;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 疑问：对方已接听和已挂断
 */
public class AVChatUI implements AVChatUIListener {

    private static final String TAG = AVChatUI.class.getSimpleName();
    /**
     * Checked only after call2 succeeds for a video call; any denied entry stops the outgoing
     * video flow at the no-camera view.
     */
    private final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
    };
    /**
     * Set true after accept2 succeeds, or after call2 succeeds for a video call with camera
     * permission, and reset by closeSessions; switchCamera itself does not read it.
     */
    public boolean canSwitchCamera = false;
    private NimCallView mNimCallView;
    /**
     * Local-video toggle state for closeCamera, kept here rather than read from the SDK;
     * onAudioToVideo clears it when it unmutes video, and closeSessions clears it on exit.
     */
    private boolean isClosedCamera = false;
    // state
    public AtomicBoolean isCallEstablish = new AtomicBoolean(false);
    /**
     * Once hangUp, closeRtc or handleAcceptFailed sets this, all three return early, so the RTC
     * engine is disabled at most once; nothing in this class sets it back to false.
     */
    private boolean destroyRTC = false;
    private Context mContext;

    private AVChatParameters mAVChatParameters;
    /**
     * Supplies the chat id for every accept, hang-up and control command sent here; it comes from
     * setAVChatData for incoming calls or from the call2 success result for outgoing ones.
     */
    private AVChatData mAVChatData;
    // 处于对方的account
    private String mReceiverId;
    private String mVideoAccount;
    // 来电去电判断
    private CallStateEnum mCallState;
    /**
     * Notified through uiExit at the end of closeSessions; if null, the exit happens without
     * notification.
     */
    private AVChatListener mAvChatListener;
    // UI相关
    private View mRootView;
    // SDK 可以设置后置或者前置摄像头，传入视频回调接口，可以控制摄像头的开启暂停、相机切换、切换音视频
    private AVChatCameraCapturer mVideoCapturer;
    // 视图相关
    private AVChatSurface mAVChatSurface;

    /**
     * 对方接听挂断
     */
    private Observer<AVChatCalleeAckEvent> mCallAckObserver = new Observer<AVChatCalleeAckEvent>() {
        // A busy ack closes with exit code 6, which skips hangUp2 and maps to the peer-busy toast
        // in showQuitToast; a reject goes through onHangUp; an agree changes nothing here.
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) {
            Log.d(TAG, "call ack");
            if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) {
                // 对方正在忙
                hangUp(6);
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) {
                // 对方挂断
                onHangUp();
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
                // 对方已接听
            }
        }
    };

    private Observer<AVChatCommonEvent> mCallHangupObserver = new Observer<AVChatCommonEvent>() {
        // Any hang-up notification ends the call through onHangUp, which picks exit code 2 if
        // accept2 had succeeded and 20 otherwise.
        @Override
        public void onEvent(AVChatCommonEvent avChatHangUpInfo) {
            Log.i(TAG, "通话结束");
            onHangUp();
        }
    };

    /**
     * For an incoming call this must run before onReceive, onRefuse or a switch command, since
     * those call getChatId on mAVChatData without a null check.
     */
    public void setAVChatData(AVChatData data) {
        mAVChatData = data;
    }

    /**
     * Registers both SDK observers and marks AVChatProfile as chatting; closeSessions is the only
     * place that undoes both.
     */
    public AVChatUI(Context context, View rootView, NimCallView nimCallView, AVChatListener listener) {
        mContext = context;
        mAvChatListener = listener;
        mRootView = rootView;
        mNimCallView = nimCallView;
        mAVChatSurface = new AVChatSurface(context, this, rootView);

        mAVChatParameters = new AVChatParameters();

        AVChatProfile.getInstance().setAVChatting(true);
        initConfig();
        //AVChat监听
        AVChatManager.getInstance().observeCalleeAckNotification(mCallAckObserver, true);
        AVChatManager.getInstance().observeHangUpNotification(mCallHangupObserver, true);
    }

    /**
     * Only fills the parameter set; the values reach the SDK when outGoingCalling or
     * receiveInComingCall passes mAVChatParameters to setParameters.
     */
    private void initConfig() {
        mAVChatParameters.setBoolean(AVChatParameters.KEY_AUDIO_CALL_PROXIMITY, true);
        mAVChatParameters.setBoolean(AVChatParameters.KEY_VIDEO_DEFAULT_FRONT_CAMERA, true);
        mAVChatParameters.setString(AVChatParameters.KEY_AUDIO_EFFECT_NOISE_SUPPRESSOR, "audio_effect_mode_platform_builtin_priority");
        mAVChatParameters.setBoolean(AVChatParameters.KEY_AUDIO_HIGH_QUALITY, true);
        mAVChatParameters.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, false);
    }

    /**
     * isCallEstablish turns true only in the accept2 success callback, so an outgoing call or an
     * unanswered incoming call ends with code 20. Both 2 and 20 make hangUp send hangUp2; code 2
     * then shows the call-finished toast, while 20 shows none.
     */
    @Override
    public void onHangUp() {
        if (isCallEstablish.get()) {
            hangUp(2);
        } else {
            Log.d(TAG, "onHangUp");
            hangUp(20);
        }
    }

    /**
     * Switching on a null mCallState throws NullPointerException, so the state must be set first;
     * states not listed, such as an established AUDIO or VIDEO call, are ignored.
     */
    @Override
    public void onRefuse() {
        // 挂断
        switch (mCallState) {
            case INCOMING_AUDIO_CALLING:
            case AUDIO_CONNECTING:
                rejectInComingCall();
                break;
            // Declines only the pending switch to video; the call itself stays up.
            case INCOMING_AUDIO_TO_VIDEO:
                rejectAudioToVideo();
                break;
            case INCOMING_VIDEO_CALLING:
            case VIDEO_CONNECTING:
                rejectInComingCall();
                break;
        }
    }

    /**
     * Only the three incoming states act; anything else, including a second tap after the state
     * has moved to a CONNECTING value, does nothing.
     */
    @Override
    public void onReceive() {
        switch (mCallState) {
            case INCOMING_AUDIO_CALLING:
                receiveInComingCall();
                onCallStateChange(CallStateEnum.AUDIO_CONNECTING);
                break;
            case INCOMING_AUDIO_TO_VIDEO:
                receiveAudioToVideo();
                break;
            case INCOMING_VIDEO_CALLING:
                receiveInComingCall();
                onCallStateChange(CallStateEnum.VIDEO_CONNECTING);
                break;
        }
    }

    /**
     * Does nothing until accept2 has succeeded; after that it flips the SDK's own local-audio mute
     * flag rather than a flag kept here.
     */
    @Override
    public void toggleMute() {
        if (!isCallEstablish.get()) {
            return;
        }
        if (!AVChatManager.getInstance().isLocalAudioMuted()) {
            AVChatManager.getInstance().muteLocalAudio(true);
        } else {
            AVChatManager.getInstance().muteLocalAudio(false);
        }
    }

    /**
     * Reads and inverts the SDK's current speaker state, so repeated calls alternate even if the
     * speaker was changed outside this class.
     */
    @Override
    public void toggleSpeaker() {
        AVChatManager.getInstance().setSpeaker(!AVChatManager.getInstance().speakerEnabled());
    }

    // 切换为语音
    @Override
    public void videoSwitchAudio() {
        // 主叫或被叫发送请求，对方会收到onControl()回调接口
        AVChatManager.getInstance().sendControlCommand(mAVChatData.getChatId(), (byte) 8, new AVChatCallback<Void>() {
            // The state moves to AUDIO only after the command is sent; on failure or exception the
            // call stays in video and only a log line is written.
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "videoSwitchAudio onSuccess");
                AVChatManager.getInstance().disableVideo();
                onCallStateChange(CallStateEnum.AUDIO);
                onVideoToAudio();
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG, "videoSwitchAudio onFailed");
            }

            @Override
            public void onException(Throwable throwable) {
                Log.d(TAG, "videoSwitchAudio onException");
            }
        });
    }

    // 切换为视频
    @Override
    public void audioSwitchVideo() {
        // 主叫或被叫发送请求，对方会收到onControl()回调接口
        AVChatManager.getInstance().sendControlCommand(mAVChatData.getChatId(), (byte) 5, new AVChatCallback<Void>() {
            // Only marks the request as outgoing and pending; video is not enabled here, and a
            // failed send leaves mCallState unchanged.
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "requestSwitchToVideo onSuccess");
                onCallStateChange(CallStateEnum.OUTGOING_AUDIO_TO_VIDEO);
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG, "requestSwitchToVideo onFailed" + code);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.d(TAG, "requestSwitchToVideo onException" + throwable);
            }
        });

    }

    @Override
    public void switchCamera() {
        // mVideoCapturer is created only in outGoingCalling or receiveInComingCall, so calling
        // this before either throws NullPointerException.
        mVideoCapturer.switchCamera();
    }

    /**
     * Each call flips local video between muted and sending and updates the local preview to
     * match, keyed on isClosedCamera.
     */
    @Override
    public void closeCamera() {
        if (!isClosedCamera) {
            AVChatManager.getInstance().muteLocalVideo(true);
            isClosedCamera = true;
            mAVChatSurface.localVideoOff();
        } else {
            AVChatManager.getInstance().muteLocalVideo(false);
            isClosedCamera = false;
            mAVChatSurface.localVideoOn();
        }
    }

    /**************************** 协议处理（需要与服务器交互都在这里区分） ****************************/

    /**
     * 呼入接听
     */
    private void receiveInComingCall() {
        Log.i(TAG, "调用接听方法");
        // Any state other than INCOMING_AUDIO_CALLING is treated as video, and the CONNECTING
        // state chosen here later decides whether video and preview are started.
        if (mCallState == CallStateEnum.INCOMING_AUDIO_CALLING) {
            onCallStateChange(CallStateEnum.AUDIO_CONNECTING);
        } else {
            onCallStateChange(CallStateEnum.VIDEO_CONNECTING);
        }
        // 启动Rtc引擎，它将初始化，开始通话过程
        AVChatManager.getInstance().enableRtc();
        // 设置音视频采集回调接口
        if (mVideoCapturer == null) {
            // Created once and reused by later setups on this instance, since the null check skips
            // recreation.
            mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        }
        // 设置SDK的参数
        AVChatManager.getInstance().setParameters(mAVChatParameters);
        if (mCallState == CallStateEnum.VIDEO_CONNECTING) {
            // 打开视频模块
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().startVideoPreview();
        }
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FRAME_FILTER, true);
        // 响应被叫请求
        AVChatManager.getInstance().accept2(mAVChatData.getChatId(), new AVChatCallback<Void>() {
            // This is the only place in the class where isCallEstablish turns true, which unlocks
            // toggleMute and the call-finished toast.
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "accept success");
                AVChatUI.this.isCallEstablish.set(true);
                AVChatUI.this.canSwitchCamera = true;
            }

            @Override
            public void onFailed(int code) {
                // Code -1 gets its own toast and any other code a generic one. handleAcceptFailed
                // then closes with code 20, for which showQuitToast adds nothing, so only this
                // toast appears.
                if (code == -1) {
                    Toast.makeText(mContext, "本地音视频启动失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "建立连接失败", Toast.LENGTH_SHORT).show();
                }
                Log.e(TAG, "accept onFailed->" + code);
                handleAcceptFailed();
            }

            // An exception tears down the same way but shows no toast.
            @Override
            public void onException(Throwable exception) {
                Log.d(TAG, "accept exception->" + exception);
                handleAcceptFailed();
            }
        });
        // Stops the ringtone right after accept2 is issued, without waiting for its result.
        AVChatSoundPlayer.instance().stop();
    }

    /**
     * Accepts the peer's request to add video. On success, video is enabled, onAudioToVideo moves
     * the state to VIDEO and starts the preview, and the large view is bound to mVideoAccount.
     */
    private void receiveAudioToVideo() {
        // 主叫或被叫发送请求，对方会收到onControl()回调接口
        AVChatManager.getInstance().sendControlCommand(mAVChatData.getChatId(), (byte) 6,
                new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        Log.d(TAG, "receiveAudioToVideo onSuccess");
                        AVChatManager.getInstance().enableVideo();
                        AVChatUI.this.onAudioToVideo();
                        mAVChatSurface.initLargeSurfaceView(mVideoAccount);
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.d(TAG, "receiveAudioToVideo onFailed");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.d(TAG, "receiveAudioToVideo onException");
                    }
                });
    }

    /**
     * Skips entirely once RTC is gone, so a late accept failure after a hang-up does not close the
     * session a second time.
     */
    private void handleAcceptFailed() {
        if (destroyRTC) {
            return;
        }
        // Video is torn down only for VIDEO_CONNECTING, the state under which receiveInComingCall
        // enabled it.
        if (mCallState == CallStateEnum.VIDEO_CONNECTING) {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
        }
        AVChatManager.getInstance().disableRtc();
        destroyRTC = true;
        Log.d(TAG, "handleAcceptFailed");
        closeSessions(20);
    }

    // 请求拒绝
    private void rejectInComingCall() {
        // The hang-up request's callbacks only log; the session is closed with code 5 right away,
        // and that code shows no quit toast.
        AVChatManager.getInstance().hangUp2(mAVChatData.getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "reject onSuccess-");
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG, "reject onFailed->" + code);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.d(TAG, "reject onException");
            }
        });
        closeSessions(5);
        AVChatSoundPlayer.instance().stop();
    }

    // 拒绝切换视频
    private void rejectAudioToVideo() {
        // Only on success does the state return to AUDIO; a failed send leaves
        // INCOMING_AUDIO_TO_VIDEO in place, so onReceive or onRefuse still act on it.
        AVChatManager.getInstance().sendControlCommand(mAVChatData.getChatId(), (byte) 7, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                Log.i(TAG, "rejectAudioToVideo success");
                onCallStateChange(CallStateEnum.AUDIO);
            }

            @Override
            public void onFailed(int code) {
                Log.i(TAG, "rejectAudioToVideo onFailed");
            }

            @Override
            public void onException(Throwable exception) {
                Log.i(TAG, "rejectAudioToVideo onException");
            }
        });
    }

    /**
     * type is the exit code passed on to closeSessions; for example, 6 from the busy ack yields
     * the peer-busy toast.
     */
    private void hangUp(int type) {
        // RTC已经被摧毁时，直接返回
        if (destroyRTC) {
            return;
        }
        if (mCallState == CallStateEnum.OUTGOING_VIDEO_CALLING || mCallState == CallStateEnum.VIDEO) {
            // 视频状态下需要先关闭视频预览和采集，再关闭音频采集，再进行通话的销毁释放
            AVChatManager.getInstance().stopVideoPreview();
        }
        // Only codes 2, 19 and 20 send hangUp2, and only when call data exists; other codes, such
        // as 6, skip that request but still disable RTC and close the session.
        if ((type == 2 || type == 19 || type == 20)
                && mAVChatData != null) {
            AVChatManager.getInstance().hangUp2(mAVChatData.getChatId(), new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }

                @Override
                public void onFailed(int code) {
                    Log.d(TAG, "hangup onFailed->" + code);
                }

                @Override
                public void onException(Throwable throwable) {
                    Log.d(TAG, "hangup onException->" + throwable);
                }
            });
        }
        // 销毁RTC，RTC停止后将无法收发音视频数据
        AVChatManager.getInstance().disableRtc();
        // Set before closeSessions, so any later hangUp, closeRtc or handleAcceptFailed on this
        // instance returns early.
        destroyRTC = true;
        closeSessions(type);
        Log.d(TAG, "stop ring");
        AVChatSoundPlayer.instance().stop();
    }

    /**************************** 供外部调用的方法 ****************************/

    // 主叫呼叫被叫
    public void outGoingCalling(final String receiveID, final AVChatType callTypeEnum) {
        // 开启音频播放服务
        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);
        // 视频&音频 只需要打开RTC引擎采集调节器
        AVChatManager.getInstance().enableRtc();
        // 设置音视频采集回调接口
        if (mVideoCapturer == null) {
            mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        }
        // The call type seeds mCallState as VIDEO or AUDIO for the setup below; the OUTGOING state
        // set at the end of this method replaces it.
        mCallState = callTypeEnum == AVChatType.VIDEO ? CallStateEnum.VIDEO : CallStateEnum.AUDIO;
        AVChatManager.getInstance().setParameters(mAVChatParameters);
        // 打开视频模块
        if (callTypeEnum == AVChatType.VIDEO) {
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().startVideoPreview();
        }
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FRAME_FILTER, true);
        // The receiver id is lower-cased before dialing; a null receiveID throws
        // NullPointerException here, after ringing and RTC have already started.
        AVChatManager.getInstance().call2(receiveID.toLowerCase(), callTypeEnum, null, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                // 保存 AVChatData， AVChatData 中包含此次通话的频道号
                AVChatUI.this.mAVChatData = data;
                Log.d(TAG, "account : " + AVChatUI.this.mAVChatData.getAccount());
                if (callTypeEnum == AVChatType.VIDEO) {
                    // mContext must be an Activity here, or the cast throws ClassCastException;
                    // with the camera denied, the method returns before canSwitchCamera or the
                    // state is updated.
                    List<String> deniedPermissions = BaseMPermission.getDeniedPermissions((Activity) mContext, BASIC_PERMISSIONS);
                    if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
                        if (mNimCallView != null) {
                            mNimCallView.showNoCameraPermissionView();
                        }
                        return;
                    }
                    AVChatUI.this.canSwitchCamera = true;
                    AVChatUI.this.onCallStateChange(CallStateEnum.OUTGOING_VIDEO_CALLING);
                }
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG, "avChat call failed code->" + code);
                // 403 selects the no-permission message and any other code the generic call-failed
                // one; closeRtc runs before closeSessions, and exit code -1 adds no second toast.
                if (code == 403) {
                    Toast.makeText(ZlpApplication.getInstance(), R.string.avchat_no_permission, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ZlpApplication.getInstance(), R.string.avchat_call_failed, Toast.LENGTH_SHORT).show();
                }
                closeRtc();
                closeSessions(-1);
            }

            @Override
            public void onException(Throwable exception) {
                Log.d(TAG, "avChat call onException->" + exception);
                closeRtc();
                closeSessions(-1);
            }
        });
        if (callTypeEnum == AVChatType.AUDIO) {
            onCallStateChange(CallStateEnum.OUTGOING_AUDIO_CALLING);
        } else {
            onCallStateChange(CallStateEnum.OUTGOING_VIDEO_CALLING);
        }
    }

    /**
     * Releases media without sending anything to the peer; the destroyRTC guard makes a repeat
     * call, or a call after hangUp, a no-op.
     */
    public void closeRtc() {
        if (destroyRTC) {
            return;
        }
        // 视频状态下需要先关闭视频预览和采集，再关闭音频采集，再进行通话的销毁释放
        if (mCallState == CallStateEnum.OUTGOING_VIDEO_CALLING || mCallState == CallStateEnum.VIDEO) {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
        }
        AVChatManager.getInstance().disableRtc();
        AVChatSoundPlayer.instance().stop();
        destroyRTC = true;
    }

    /**
     * Forces local video back on if it had been muted, so the camera toggle starts again from its
     * open state.
     */
    public void onAudioToVideo() {
        onCallStateChange(CallStateEnum.VIDEO);
        if (mNimCallView != null) {
            mNimCallView.onAudioToVideo();
        }
        AVChatManager.getInstance().enableVideo();
        AVChatManager.getInstance().startVideoPreview();
        if (AVChatManager.getInstance().isLocalVideoMuted()) {
            AVChatManager.getInstance().muteLocalVideo(false);
            isClosedCamera = false;
        }
    }

    /**
     * Only tears down local video and tells the view; it does not change mCallState, which
     * videoSwitchAudio sets itself.
     */
    public void onVideoToAudio() {
        AVChatManager.getInstance().stopVideoPreview();
        AVChatManager.getInstance().disableVideo();
        if (mNimCallView != null) {
            mNimCallView.onVideoToAudio();
        }
    }

    /**
     * Not guarded by destroyRTC, so it runs each time it is called; showQuitToast runs before
     * isCallEstablish is cleared, which lets code 2 still show the call-finished toast.
     */
    public void closeSessions(int exitCode) {
        Log.i(TAG, "close session -> " + AVChatExitCode.getExitString(exitCode));
        showQuitToast(exitCode);
        AVChatProfile.getInstance().setAVChatting(false);
        AVChatManager.getInstance().observeCalleeAckNotification(mCallAckObserver, false);
        AVChatManager.getInstance().observeHangUpNotification(mCallHangupObserver, false);
        if (mAVChatSurface != null) {
            mAVChatSurface.closeSession(exitCode);
        }
        isCallEstablish.set(false);
        canSwitchCamera = false;
        isClosedCamera = false;
        if (mAvChatListener != null) {
            mAvChatListener.uiExit();
        }
    }

    /**
     * Unlisted codes, such as the -1, 5 and 20 used in this class, show nothing; for example, 6
     * shows the peer-busy message, and 4, 8 and 10 share the network-error one.
     */
    public void showQuitToast(int exitCode) {
        switch (exitCode) {
            case 0:
            case 2:
                if (isCallEstablish.get()) {
                    Toast.makeText(mContext, R.string.avchat_call_finish, Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
            case 8:
            case 10:
                Toast.makeText(mContext, R.string.avchat_net_error_then_quit, Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(mContext, R.string.avchat_peer_busy, Toast.LENGTH_SHORT).show();
                break;
            case 12:
                Toast.makeText(mContext, R.string.avchat_local_protocol_low_version, Toast.LENGTH_SHORT).show();
                break;
            case 13:
                Toast.makeText(mContext, R.string.avchat_peer_protocol_low_version, Toast.LENGTH_SHORT).show();
                break;
            case 14:
                Toast.makeText(mContext, R.string.avchat_invalid_channel_id, Toast.LENGTH_SHORT).show();
                break;
            case 21:
                Toast.makeText(mContext, R.string.avchat_local_call_busy, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Only stores the value; no listener or view is notified.
     */
    public void onCallStateChange(CallStateEnum state) {
        mCallState = state;
    }

    public CallStateEnum getCallingState() {
        return mCallState;
    }

    /**
     * A no-op until call data arrives from setAVChatData or a successful call2; after that it
     * binds the large view to that call's account.
     */
    @SuppressWarnings("unused")
    public void initLargePreviewSurface() {
        if (mAVChatData != null) {
            String account = mAVChatData.getAccount();
            Log.d(TAG, "initLargePreviewSurface account : " + account);
            mAVChatSurface.initLargeSurfaceView(account);
        }
    }

    // 对外接口
    public interface AVChatListener {
        /**
         * Called at the end of each closeSessions run.
         */
        void uiExit();
    }
}

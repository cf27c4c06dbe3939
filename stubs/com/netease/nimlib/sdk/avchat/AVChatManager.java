// Stand-in for the NIM audio/video call engine (com.netease.nimlib.sdk.avchat.AVChatManager).
// No media flows: it keeps the engine's switches and the calls the service knows of, answers each
// request on the main thread from what it is given, and takes the other side's events through the
// "way in" methods at the bottom, which reach the observers the app registered.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class AVChatManager {

    /** Local audio/video could not start (the engine is off). */
    public static final int CODE_LOCAL_FAILED = -1;
    /** The service refuses a call from a client that is not signed in. */
    public static final int CODE_FORBIDDEN = 403;
    /** No such account or call. */
    public static final int CODE_NOT_FOUND = 404;

    private static final AVChatManager INSTANCE = new AVChatManager();

    private final List<Observer<AVChatCalleeAckEvent>> mAckObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatCommonEvent>> mHangUpObservers = new CopyOnWriteArrayList<>();
    private final List<AVChatStateObserver> mStateObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatData>> mIncomingObservers = new CopyOnWriteArrayList<>();
    private final Map<Long, AVChatData> mChats = new ConcurrentHashMap<>();
    private final Set<Long> mEstablished = new HashSet<>();
    private final AtomicLong mNextChatId = new AtomicLong(1000);

    private AVChatParameters mParameters = new AVChatParameters();
    private AVChatCameraCapturer mCapturer;
    private boolean mRtcEnabled;
    private boolean mVideoEnabled;
    private boolean mPreviewing;
    private boolean mAudioMuted;
    private boolean mVideoMuted;
    private boolean mSpeaker;

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        toggle(mAckObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        toggle(mHangUpObservers, observer, register);
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        toggle(mStateObservers, observer, register);
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        toggle(mIncomingObservers, observer, register);
    }

    /** A new start of the SDK (NIMClient.init: a new process) has no calls, observers or engine. */
    public synchronized void restart() {
        mAckObservers.clear();
        mHangUpObservers.clear();
        mStateObservers.clear();
        mIncomingObservers.clear();
        mChats.clear();
        synchronized (mEstablished) {
            mEstablished.clear();
        }
        mParameters = new AVChatParameters();
        mCapturer = null;
        disableRtc();
        mSpeaker = false;
    }

    public synchronized void enableRtc() {
        mRtcEnabled = true;
    }

    /** Turning the engine off also stops video and clears the mutes, as a new engine starts clean. */
    public synchronized void disableRtc() {
        mRtcEnabled = false;
        mVideoEnabled = false;
        mPreviewing = false;
        mAudioMuted = false;
        mVideoMuted = false;
    }

    public synchronized void enableVideo() {
        mVideoEnabled = true;
    }

    public synchronized void disableVideo() {
        mVideoEnabled = false;
        mPreviewing = false;
    }

    public synchronized void startVideoPreview() {
        mPreviewing = mVideoEnabled;
    }

    public synchronized void stopVideoPreview() {
        mPreviewing = false;
    }

    public synchronized void setupVideoCapturer(AVChatCameraCapturer capturer) {
        mCapturer = capturer;
    }

    public synchronized void setParameters(AVChatParameters parameters) {
        mParameters = parameters;
    }

    public synchronized void setParameter(String key, boolean value) {
        mParameters.setBoolean(key, value);
    }

    public synchronized boolean isLocalAudioMuted() {
        return mAudioMuted;
    }

    public synchronized void muteLocalAudio(boolean mute) {
        mAudioMuted = mute;
    }

    public synchronized boolean isLocalVideoMuted() {
        return mVideoMuted;
    }

    public synchronized void muteLocalVideo(boolean mute) {
        mVideoMuted = mute;
    }

    public synchronized boolean speakerEnabled() {
        return mSpeaker;
    }

    public synchronized void setSpeaker(boolean on) {
        mSpeaker = on;
    }

    /** Calls account; the service answers with the new call's data (its chat id and the callee). */
    public void call2(String account, AVChatType type, AVChatNotifyOption notifyOption,
                      final AVChatCallback<AVChatData> callback) {
        int code;
        AVChatData data = null;
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            code = CODE_FORBIDDEN;
        } else if (!isRtcEnabled()) {
            code = CODE_LOCAL_FAILED;
        } else if (TextUtils.isEmpty(account)) {
            code = CODE_NOT_FOUND;
        } else {
            code = 0;
            data = new AVChatData(mNextChatId.getAndIncrement(), account);
            mChats.put(data.getChatId(), data);
        }
        answer(callback, code, data);
    }

    /** Accepts an incoming call; once accepted the caller is in the channel and the call is on. */
    public void accept2(long chatId, AVChatCallback<Void> callback) {
        final AVChatData data = mChats.get(chatId);
        int code = check(data);
        answer(callback, code, null);
        if (code == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (AVChatStateObserver observer : mStateObservers) {
                        observer.onJoinedChannel(200, null, null, 0);
                    }
                    userJoined(data.getAccount());
                }
            });
        }
    }

    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        AVChatData data = mChats.remove(chatId);
        synchronized (mEstablished) {
            mEstablished.remove(chatId);
        }
        answer(callback, data == null ? CODE_NOT_FOUND : 0, null);
    }

    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        answer(callback, check(mChats.get(chatId)), null);
    }

    // ---- way in: the other side of the call, as the NIM service would report it (main thread) ----

    /** A call from account reaches this client: the incoming-call observers get its data. */
    public AVChatData incomingCall(String account) {
        AVChatData data = new AVChatData(mNextChatId.getAndIncrement(), account);
        mChats.put(data.getChatId(), data);
        for (Observer<AVChatData> observer : mIncomingObservers) {
            observer.onEvent(data);
        }
        return data;
    }

    /** The call with account the service holds open (null when none), as the other side sees it. */
    public AVChatData callWith(String account) {
        return findChat(account);
    }

    /** The callee answers an outgoing call; a refusal or busy line ends it. */
    public void calleeAck(long chatId, AVChatEventType event) {
        AVChatData data = mChats.get(chatId);
        if (data == null) {
            return;
        }
        if (event != AVChatEventType.CALLEE_ACK_AGREE) {
            mChats.remove(chatId);
        }
        AVChatCalleeAckEvent ack = new AVChatCalleeAckEvent(chatId, data.getAccount(), event);
        for (Observer<AVChatCalleeAckEvent> observer : mAckObservers) {
            observer.onEvent(ack);
        }
    }

    /** account joins the channel; the first peer to join a call establishes it. */
    public void userJoined(String account) {
        AVChatData data = findChat(account);
        boolean established = false;
        if (data != null) {
            synchronized (mEstablished) {
                established = mEstablished.add(data.getChatId());
            }
        }
        for (AVChatStateObserver observer : mStateObservers) {
            observer.onUserJoined(account);
            if (established) {
                observer.onCallEstablished();
            }
        }
    }

    /** account leaves the channel (event: 0 when it hung up, 1 when its connection dropped). */
    public void userLeave(String account, int event) {
        for (AVChatStateObserver observer : mStateObservers) {
            observer.onUserLeave(account, event);
        }
    }

    /** The other party hangs up the call chatId. */
    public void peerHangUp(long chatId) {
        AVChatData data = mChats.remove(chatId);
        if (data == null) {
            return;
        }
        synchronized (mEstablished) {
            mEstablished.remove(chatId);
        }
        AVChatCommonEvent event = new AVChatCommonEvent(chatId, data.getAccount());
        for (Observer<AVChatCommonEvent> observer : mHangUpObservers) {
            observer.onEvent(event);
        }
    }

    // ---- helpers ----

    private synchronized boolean isRtcEnabled() {
        return mRtcEnabled;
    }

    private int check(AVChatData data) {
        if (!isRtcEnabled()) {
            return CODE_LOCAL_FAILED;
        }
        return data == null ? CODE_NOT_FOUND : 0;
    }

    private AVChatData findChat(String account) {
        for (AVChatData data : mChats.values()) {
            if (data.getAccount().equalsIgnoreCase(account)) {
                return data;
            }
        }
        return null;
    }

    private static <T> void toggle(List<T> list, T item, boolean register) {
        if (!register) {
            list.remove(item);
        } else if (!list.contains(item)) {
            list.add(item);
        }
    }

    private static <T> void answer(final AVChatCallback<T> callback, final int code, final T result) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

/*
 * Shows an incoming gate ring and lets the user answer or hang up. The ring data arrives as Gson
 * JSON in the launch intent. initData parses it, builds the AVChatUI around rlCall with this
 * activity as listener and view, and hangs up at once if the ring has already expired. Otherwise
 * it shows the gate name and avatar, starts the ring tone, logs in to NIM when the client is not
 * logged in, and registers for AV chat state. Answering places an outgoing video call to the gate.
 */
package com.seltevik.smartims.ui.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.seltevik.baselibrary.ioc.FindById;
import com.seltevik.baselibrary.ioc.OnClick;
import com.seltevik.smartims.R;
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.base.BasePresenter;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.ui.call.model.AppRingOut;
import com.seltevik.smartims.util.DensityUtils;
import com.seltevik.smartims.util.FrescoHelper;

import java.util.Map;

public class PlatformCallActivity extends BaseMvpActivity implements
        AVChatUI.AVChatListener, AVChatStateObserver, NimCallView {

    private static final String TAG = PlatformCallActivity.class.getSimpleName();

    private static final String INTENT_APP_RING_OUT = "intent_app_ring_out";

    @FindById(R.id.rlCall)
    RelativeLayout mRlCall;
    @FindById(R.id.tvName)
    TextView mTvName;
    @FindById(R.id.tvNetStatus)
    TextView mTvNetStatus;
    @FindById(R.id.count_down_tv)
    TextView mTvTime;
    @FindById(R.id.visitor_capture_iv)
    SimpleDraweeView mIvAvatar;
    // 接通
    @FindById(R.id.answer_tv)
    TextView mTvAnswer;
    // 拒接
    @FindById(R.id.hangup_tv)
    TextView mTvReject;

    /**
     * Null when the intent carried no ring data; every read below checks it first.
     */
    private AppRingOut mAppRingOut;

    // 音视频 UI
    private AVChatUI mAVChatUI;

    /**
     * Stores the ring as a Gson JSON string extra rather than as a Parcelable. A null appRingOut
     * yields an intent with no extra, and getIntentData then leaves mAppRingOut null.
     */
    public static Intent buildIntent(Context context, AppRingOut appRingOut) {
        Intent intent = new Intent(context, PlatformCallActivity.class);
        if (appRingOut != null) {
            intent.putExtra(INTENT_APP_RING_OUT, new Gson().toJson(appRingOut));
        }
        return intent;
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String value = intent.getStringExtra(INTENT_APP_RING_OUT);
        if (!TextUtils.isEmpty(value)) {
            mAppRingOut = new Gson().fromJson(value, AppRingOut.class);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_platform_call);
    }

    @Override
    protected void initData() {
        // The intent must be parsed first, because the timeout check and the UI setup below all
        // read mAppRingOut.
        getIntentData();
        // 检查网络状态
        checkNetStatus();

        // Created before the timeout check because an expired ring is ended through
        // mAVChatUI.onHangUp.
        mAVChatUI = new AVChatUI(this, mRlCall, this, this);

        // An expired ring returns here, so no ring tone, login or state observer is started for
        // it. A null ring skips this check.
        if (mAppRingOut != null && NimCallHelper.getInstance().isCallTimeOut(mAppRingOut)) {
            mAVChatUI.onHangUp();
            return;
        }

        if (mAppRingOut != null) {
            mTvName.setText(mAppRingOut.getGateName());
        }
        // 加载头像
        if (mAppRingOut != null && !TextUtils.isEmpty(mAppRingOut.getUserAvatarUrl())) {
            FrescoHelper.loadResizeImage(mIvAvatar,
                    Uri.parse(mAppRingOut.getUserAvatarUrl()),
                    DensityUtils.dp2px(this, 100f),
                    DensityUtils.dp2px(this, 100f));
        } else {
            mIvAvatar.setImageURI(FrescoHelper.getResUri(R.mipmap.ic_app_call_platform_default_avatar));
        }

        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);

        // Passes no callback, so the outcome of this login is only logged by NimCallHelper.
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            NimCallHelper.getInstance().login(null);
        }

        AVChatManager.getInstance().observeAVChatState(this, true);
    }

    private void checkNetStatus() {

    }

    /**
     * Overrides without calling super, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer added in initData before super.onDestroy, then calls
        // popOneActivity on MyActivityManager.
        AVChatManager.getInstance().observeAVChatState(this, false);
        super.onDestroy();
        MyActivityManager.getInstance().popOneActivity(this);
    }

    @OnClick({R.id.hangup_tv, R.id.answer_tv})
    private void onClick(View view) {
        switch (view.getId()) {
           case R.id.hangup_tv:
               mAVChatUI.onHangUp();
               break;
            case R.id.answer_tv:
                answerCall();
               break;
        }
    }

    /**
     * Answering dials a video call to the gate's AV id. Without ring data no call is placed, yet
     * the ring still stops and the answer button is hidden so it cannot be pressed again.
     */
    private void answerCall() {
        // 平台接听电话
        if (mAppRingOut != null) {
            mAVChatUI.outGoingCalling(mAppRingOut.getGateAvId(), AVChatType.VIDEO);
        }
        AVChatSoundPlayer.instance().stop();
        mTvAnswer.setVisibility(View.GONE);
    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {

    }

    @Override
    public void onLeaveChannel() {

    }

    @Override
    public void onUserLeave(String account, int event) {

    }

    @Override
    public void onUserJoined(String account) {

    }

    @Override
    public void onProtocolIncompatible(int status) {

    }

    @Override
    public void onDisconnectServer(int status) {

    }

    @Override
    public void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {

    }

    @Override
    public void onCallEstablished() {
        // Marks the call as established on mAVChatUI once the SDK reports it.
        mAVChatUI.isCallEstablish.set(true);
    }

    @Override
    public void onDeviceEvent(int code, String desc) {

    }

    @Override
    public void onConnectionTypeChanged(int netType) {

    }

    @Override
    public void onSessionStats(AVChatSessionStats sessionStats) {

    }

    @Override
    public void onLiveEvent(int event) {

    }

    @Override
    public void onAudioMixingEvent(int event) {

    }

    @Override
    public void onFirstVideoFrameAvailable(String account) {

    }

    @Override
    public void onFirstVideoFrameRendered(String account) {

    }

    @Override
    public void onVideoFrameResolutionChanged(String account, int width, int height, int rotate) {

    }

    @Override
    public void onVideoFpsReported(String account, int fps) {

    }

    @Override
    public void onAudioRecordingCompletion(String filePath) {

    }

    @Override
    public void onAVRecordingCompletion(String account, String filePath) {

    }

    @Override
    public void onLowStorageSpaceWarning(long availableSize) {

    }

    @Override
    public void onAudioDeviceChanged(int device) {

    }

    @Override
    public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {

    }

    @Override
    public void onTakeSnapshotResult(String account, boolean success, String file) {

    }

    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
        return false;
    }

    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
        return false;
    }

    @Override
    public void uiExit() {
        // Invoked through the AVChatUI.AVChatListener interface to close this screen.
        finish();
    }

    @Override
    protected void initView() {

    }

    @Override
    public void showNoCameraPermissionView() {

    }

    @Override
    public void onAudioToVideo() {

    }

    @Override
    public void onVideoToAudio() {

    }

}

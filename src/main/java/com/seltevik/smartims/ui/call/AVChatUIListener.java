package com.seltevik.smartims.ui.call;

/**
 * 音视频界面响应点击事件
 */

public interface AVChatUIListener {

    // 挂断
    void onHangUp();

    // 拒绝
    void onRefuse();

    // 接听
    void onReceive();

    // 语音转换为视频按钮事件
    void audioSwitchVideo();

    // 视频转换为语音按钮事件
    void videoSwitchAudio();

    // 开关麦克风
    void toggleMute();

    // 开关免提
    void toggleSpeaker();

    // 切换前后摄像头
    void switchCamera();

    // 关闭摄像头
    void closeCamera();

}

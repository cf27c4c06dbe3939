/*
 * Callbacks a call screen implements for a missing camera permission and for audio/video mode
 * switches.
 */
package com.seltevik.smartims.ui.call;

public interface NimCallView {

    void showNoCameraPermissionView();

    /**
     * 音频转视频, 界面修改
     */
    void onAudioToVideo();

    /**
     * 视频转音频，界面修改
     */
    void onVideoToAudio();

}

package com.seltevik.smartims.ui.call;

/**
 * 是否正在音视频通话。AVChatUI sets it when a call screen starts and clears it in closeSessions.
 */
public class AVChatProfile {

    private static final AVChatProfile INSTANCE = new AVChatProfile();

    private volatile boolean mAVChatting;

    private AVChatProfile() {
    }

    public static AVChatProfile getInstance() {
        return INSTANCE;
    }

    public void setAVChatting(boolean chatting) {
        mAVChatting = chatting;
    }
}

package com.seltevik.smartims.ui.call;

/**
 * 通话状态。AVChatUI keeps the current one; incoming, outgoing and connecting states come before
 * the call is on, AUDIO and VIDEO once it runs in that mode.
 */
public enum CallStateEnum {
    INCOMING_AUDIO_CALLING,
    INCOMING_VIDEO_CALLING,
    INCOMING_AUDIO_TO_VIDEO,
    AUDIO_CONNECTING,
    VIDEO_CONNECTING,
    OUTGOING_AUDIO_CALLING,
    OUTGOING_VIDEO_CALLING,
    OUTGOING_AUDIO_TO_VIDEO,
    AUDIO,
    VIDEO
}

// Stand-in for the NIM call type (com.netease.nimlib.sdk.avchat.constant.AVChatType).
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO,
    VIDEO
}

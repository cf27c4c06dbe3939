// Stand-in for the NIM call event, e.g. a hang-up (com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCommonEvent {
    private final long chatId;
    private final String account;

    public AVChatCommonEvent(long chatId, String account) {
        this.chatId = chatId;
        this.account = account;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{chatId=" + chatId + ", account=" + account + "}";
    }
}

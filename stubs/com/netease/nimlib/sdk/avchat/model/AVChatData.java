// Stand-in for the NIM call record (com.netease.nimlib.sdk.avchat.model.AVChatData).
package com.netease.nimlib.sdk.avchat.model;

import java.io.Serializable;

public class AVChatData implements Serializable {
    private final long chatId;
    private final String account;

    public AVChatData(long chatId, String account) {
        this.chatId = chatId;
        this.account = account;
    }

    public long getChatId() {
        return chatId;
    }

    /** The other party of the call. */
    public String getAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "AVChatData{chatId=" + chatId + ", account=" + account + "}";
    }
}

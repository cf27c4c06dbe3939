// Stand-in for the NIM type holding call notification options (com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {
}

// Stand-in for the NIM type holding call statistics (com.netease.nimlib.sdk.avchat.model.AVChatSessionStats).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatSessionStats {
}

// Stand-in for the NIM type holding network statistics (com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNetworkStats {
}

// Stand-in for the NIM type holding a video frame (com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatVideoFrame {
}

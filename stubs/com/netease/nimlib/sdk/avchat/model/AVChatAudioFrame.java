// Stand-in for the NIM type holding an audio frame (com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAudioFrame {
}

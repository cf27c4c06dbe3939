// Stand-in for the NIM camera capturer (com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer):
// no camera here, it only keeps which one is in use.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCameraCapturer {
    private boolean front = true;

    AVChatCameraCapturer() {
    }

    public void switchCamera() {
        front = !front;
    }
}

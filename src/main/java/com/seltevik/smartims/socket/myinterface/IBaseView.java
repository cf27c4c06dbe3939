package com.seltevik.smartims.socket.myinterface;

/**
 * 长链接的监听者
 */
public interface IBaseView {
}

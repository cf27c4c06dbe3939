/*
 * Contract for a long connection: start it at host:port, close it, and attach or detach its
 * listener.
 */
package com.seltevik.smartims.socket.myinterface;

/**
 * 长链接管理
 */
public interface ISocketManager {

    void init();

    /**
     * @param url 地址 host:port
     */
    void startWebSocket(String url);

    void closeWebSocket();

    void attachView(IBaseView iBaseView);

    void detachView();
}

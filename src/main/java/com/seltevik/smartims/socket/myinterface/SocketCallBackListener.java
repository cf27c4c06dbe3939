package com.seltevik.smartims.socket.myinterface;

/**
 * 长链接状态和消息回调(在socket线程回调)
 */
public interface SocketCallBackListener extends IBaseView {

    /**
     * @param isConnect true：已连接/收到消息  false：连接异常或断开
     */
    void onSocketState(boolean isConnect);

    /**
     * @param text 服务端消息的action, 如 inDoorCallback
     */
    void onTextMessage(String text);
}

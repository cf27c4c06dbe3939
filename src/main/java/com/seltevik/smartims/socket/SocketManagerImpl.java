/*
 * Keeps one process-wide WebSocket client, opened from a host address, kept alive by a 20-second
 * heartbeat, and reported to one attached listener. startWebSocket stores the address, restarts
 * the heartbeat, and builds a client that connects on a background thread. The client callbacks
 * and the heartbeat share a static lost counter: it reaches zero on open or on any message, and a
 * heartbeat tick either sends an encrypted pingBack or rebuilds the connection from the stored
 * address. Text carrying a clientId starts a login through WsPresenter, which receives this object
 * as its WsContract.View. The toClose flag marks closes made here, so the callbacks and the
 * heartbeat stay quiet during them.
 */
package com.seltevik.smartims.socket;

import android.util.Log;

import com.seltevik.framelibrary.util.StringUtil;
import com.seltevik.smartims.common.ws.WsContract;
import com.seltevik.smartims.common.ws.WsPresenter;
import com.seltevik.smartims.common.ws.WsResult;
import com.seltevik.smartims.http.OpenDoorHttpCallback;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import com.seltevik.smartims.socket.myinterface.IBaseView;
import com.seltevik.smartims.socket.myinterface.ISocketManager;
import com.seltevik.smartims.socket.myinterface.SocketCallBackListener;
import com.seltevik.smartims.ui.main.KeyBean;
import com.seltevik.smartims.util.HttpUtil;
import com.seltevik.smartims.util.qrcode.DecodeEncodeUtil;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例 无界面 长链接
 */

public class SocketManagerImpl implements ISocketManager, WsContract.View {
    /**
     * JSON key used both to dispatch incoming messages and to build the outgoing pingBack.
     */
    public static final String ACTION = "action";

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static SocketManagerImpl instance;

    private WebSocketClient webSocketClient;

    private SocketCallBackListener socketCallBackListener;

    private Timer mPingServerTimer;
    private MyPingTask mPingServerTask;
    /**
     * Milliseconds; used as both the first delay and the repeat period of the heartbeat.
     */
    private static final int PING_SERVER_INTERVAL = 20 * 1000;

    /**
     * Static count of heartbeat ticks since the last open or incoming message; the socket thread
     * and the timer thread both write it.
     */
    private static int mCurrentLostCount = 0;
    /**
     * Starting from 0, ticks 1 to 3 send pingBack and tick 4 reconnects, about 80 seconds after
     * the counter was last reset.
     */
    private static final int DEFAULT_LOST_COUNT_MAX = 3;

    /**
     * Sent as a string with the clientId login, so it must be set before the server sends its
     * clientId.
     */
    private int gate_id;

    private final String TAG = "SocketManagerImpl";

    public int getGate_id() {
        return gate_id;
    }

    public void setGate_id(int gate_id) {
        this.gate_id = gate_id;
    }

    private SocketManagerImpl() {

        Log.d(TAG, "SocketManagerImpl");

    }

    public static SocketManagerImpl getInstance() {
        if (instance == null) {
            synchronized (SocketManagerImpl.class) {
                if (instance == null) {
                    instance = new SocketManagerImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void onOpenSuccess(WsResult wsResult) {
        Log.d(TAG, "onOpenSuccess=" + (wsResult != null ? wsResult.getCode() : null));

        // A null result, or any code other than CODE_SUCCESS, closes the socket.
        if (wsResult != null) {
            if (wsResult.getCode() != OpenDoorHttpCallback.CODE_SUCCESS) {
                closeWebSocket();
            }
        } else
            closeWebSocket();
    }

    @Override
    public void onOpenFailed(KeyBean keyBean) {
        Log.d(TAG, "onOpenFailed=" + keyBean);
        closeWebSocket();
    }

    /**
     * Last address given to startWebSocket; reStartWebSocket reconnects to this address.
     */
    private String url = null;

    @Override
    public void startWebSocket(String url) {
        Log.d(TAG, "startWebSocket=" + url);

        // The heartbeat restarts on every call, even when the socket is already open and the
        // method returns early below.
        startPingTask();

        this.url = url;

        if (webSocketClient != null && webSocketClient.isOpen()) {
            Log.d(TAG, "isOpen");
            return;
        }

        // Clears any earlier close mark, so the new client's callbacks report drops again.
        toClose = false;

        openConnect(url);

    }

    /**
     * True while a close started by this class is in progress; onError and onClose then skip the
     * listener and the counter, and heartbeat ticks do nothing.
     */
    private boolean toClose = false;

    public boolean isToClose() {
        return toClose;
    }

    public void setToClose(boolean toClose) {
        this.toClose = toClose;
    }

    /**
     * 关闭websocket
     */
    @Override
    public void closeWebSocket() {
        // The heartbeat is cancelled first, so no tick can reconnect during or after the close.
        resetPingTask();
        try {
            if (webSocketClient != null && webSocketClient.isOpen()) {
                // Set before the blocking close, so onClose already sees the mark when it fires.
                toClose = true;
                Log.d(TAG, "close socket");
                webSocketClient.closeBlocking();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "close socket error = " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void openConnect(String address) {

        String wsuri = "ws://" + address;
        Log.d(TAG, "wsuri = " + wsuri);

        try {
            // Each call replaces the client; the callbacks below share toClose, the lost counter
            // and the listener with this object.
            webSocketClient = new WebSocketClient(new URI(wsuri)) {

                @Override
                public void onError(Exception ex) {
                    Log.d(TAG, "onMyError = " + ex.getLocalizedMessage());

                    /**
                     * 如果不是主动关闭的socket
                     */
                    if (!toClose) {
                        // Raising the counter to the maximum makes the next tick push it past the
                        // limit and reconnect within one interval, instead of after three more
                        // ticks.
                        if (mCurrentLostCount < DEFAULT_LOST_COUNT_MAX) {
                            mCurrentLostCount = DEFAULT_LOST_COUNT_MAX;
                        }
                        if (null != socketCallBackListener) {
                            socketCallBackListener.onSocketState(false);
                        }
                    }
                }

                @Override
                public void onMessage(String message) {
                    Log.d(TAG, "onMessage payload = " + message);

                    //收发信息 重置连接 另一端断开的次数为零
                    mCurrentLostCount = 0;

                    if (null != socketCallBackListener) {
                        socketCallBackListener.onSocketState(true);
                    }

                    // The listener is told the link is up before the message itself is handled.
                    onMyMessage(message);

                }

                @Override
                public void onOpen(ServerHandshake handshakedata) {

                    Log.d(TAG, "onOpen listener = " + socketCallBackListener);

                    // A fresh connection starts the count of silent ticks again.
                    mCurrentLostCount = 0;

                    if (null != socketCallBackListener) {
                        socketCallBackListener.onSocketState(true);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d(TAG, " onClose=" + code + ":" + reason + ":" + remote);

                    /**
                     * 如果不是主动关闭的socket
                     */
                    if (!toClose) {
                        if (null != socketCallBackListener) {
                            socketCallBackListener.onSocketState(false);
                        }
                        // As in onError, this forces a reconnect on the next heartbeat tick.
                        if (mCurrentLostCount < DEFAULT_LOST_COUNT_MAX) {
                            mCurrentLostCount = DEFAULT_LOST_COUNT_MAX;
                        }
                    }
                }
            };

            // If the URI cannot be built, the exception is only logged and the connect step is
            // never reached.
            connectSocket();

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    private void onMyMessage(String message) {
        // Text rejected by StringUtil.isStringValid is ignored.
        if (!StringUtil.isStringValid(message))
            return;

        /**
         * 长链接 登录 得到clientID后 自动向服务端进行登录
         */
        if (message.contains("clientId")) {
            // A parse failure here is only logged, and the message still goes on to the action
            // check below.
            try {
                JSONObject contentJson = new JSONObject(message);
                String mClientId = contentJson.getString("clientId");

                Log.d(TAG, "mClientId=" + mClientId);

                new WsPresenter(SocketManagerImpl.this).wsLogin(mClientId, gate_id + "");

            } catch (Exception e) {
                Log.d(TAG, "e=" + e.getMessage());
                e.printStackTrace();
            }

        }

        // Every valid message is parsed again here, so one carrying both clientId and action takes
        // both paths; non-JSON text throws and is only printed.
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has(ACTION)) {// 消息内容
                onTextMessage(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理各种情况
     */
    private void onTextMessage(JSONObject msg) throws Exception {
        Log.d(TAG, "contentJson=" + msg);
        handleByAction(msg);
    }

    private static final String INDOORCALLBACK = "inDoorCallback";

    private void handleByAction(JSONObject msg) throws Exception {
        try {
            final String funName = msg.getString(ACTION);

            // The action name is first mapped to a key and then handled by key: only
            // "inDoorCallback" maps to 0, and every other name maps to -1 and is ignored.
            int key = -1;
            switch (funName) {
                case INDOORCALLBACK:
                    key = 0;
                    break;
                default:
                    key = -1;
                    break;
            }
            switch (key) {

                case 0:

                    Log.d(TAG, "handleByAction=" + funName);

                    // The listener receives only the action name, not the rest of the message.
                    socketCallBackListener.onTextMessage(funName);

                    break;
            }

        } catch (Exception e) {
            Log.d(TAG, "handleByAction e=" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void connectSocket() {
        // connectBlocking waits for the handshake, so it runs on its own thread and the caller is
        // not held up.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (webSocketClient != null) {
                        // Uses the same class lock as getInstance.
                        synchronized (SocketManagerImpl.class) {
                            if (webSocketClient != null) {
                                Log.d(TAG, "ws state=" + webSocketClient.getReadyState());
                                // Only a client that is closed or has never connected is
                                // connected; one already opening or open is left alone.
                                if (webSocketClient.getReadyState().equals(WebSocket.READYSTATE.CLOSED) ||
                                        webSocketClient.getReadyState().equals(WebSocket.READYSTATE.NOT_YET_CONNECTED)) {
                                    webSocketClient.connectBlocking();
                                    Log.d(TAG, "ws connect end");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ws connect error" + e.getMessage());
                }
            }
        }.start();
    }

    private void reStartWebSocket() {
        Log.d(TAG, "reStartWebSocket");

        if (webSocketClient != null && webSocketClient.isOpen()) {
            Log.d(TAG, "ws isOpen");
            // A close of our own, as in closeWebSocket: the ping task has already reported the loss.
            toClose = true;
            webSocketClient.closeConnection(CloseFrame.NORMAL, "reStartWebSocket");
        }

        // Cleared right after the close, so the client that openConnect builds reports drops
        // normally.
        toClose = false;

        // Reconnects to the address from the last startWebSocket; the heartbeat timer keeps
        // running.
        openConnect(url);
    }

    /**
     * 重置心跳检测
     */
    private void resetPingTask() {
        if (mPingServerTimer != null) {
            mPingServerTimer.cancel();
            mPingServerTimer = null;
        }
    }

    /**
     * 每隔20s ping一次服务器 如果连续三次没有收到 就自动重新连接
     */
    private void startPingTask() {
        Log.d(TAG, "startPingTask");

        resetPingTask();
        // A new Timer is needed each time, because a cancelled java.util.Timer cannot schedule
        // tasks again.
        mPingServerTimer = new Timer();
        mPingServerTask = new MyPingTask();
        mPingServerTimer.schedule(mPingServerTask, PING_SERVER_INTERVAL, PING_SERVER_INTERVAL);
    }

    private class MyPingTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Runs on the Timer thread; while a close of this class's own is in progress, the
                // tick does nothing.
                if (!toClose) {
                    Log.d(TAG, "心跳count = " + mCurrentLostCount);
                    mCurrentLostCount++;
                    if (mCurrentLostCount > DEFAULT_LOST_COUNT_MAX) {

                        if (null != socketCallBackListener) {
                            socketCallBackListener.onSocketState(false);
                        }

                        // The counter is not reset here, so it stays above the maximum and every
                        // later tick reconnects again until onOpen or a message sets it back to 0.
                        reStartWebSocket();
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(ACTION, "pingBack");
                        // The pingBack goes through sendMessage, so it is encrypted, and it is
                        // dropped if the socket is not open.
                        sendMessage(jsonObject.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送加密后的数据
     */
    public void sendMessage(String str) {
        try {
            Log.d(TAG, "sendMessage str = " + str);
            // When the socket is not open, the message is dropped without being queued.
            if (!isConnected()) {
                Log.d(TAG, "is not open");
                return;
            }
            // The text is encrypted first, then wrapped by HttpUtil.buildContentString, then sent
            // as a text frame.
            String result = DecodeEncodeUtil.jncryptorEncode(str);
            webSocketClient.send(HttpUtil.buildContentString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断该链接是否已连接
     */
    public boolean isConnected() {
        return null != webSocketClient && webSocketClient.isOpen();
    }

    @Override
    public void attachView(IBaseView iBaseView) {
        Log.d(TAG, "setSocketListener");
        // The view passed in must also implement SocketCallBackListener; otherwise this cast
        // throws ClassCastException.
        socketCallBackListener = (SocketCallBackListener) iBaseView;
    }

    @Override
    public void detachView() {
        // After this, no connection state or inDoorCallback action is passed on.
        socketCallBackListener = null;
    }

    @Override
    public void init() {

    }

}

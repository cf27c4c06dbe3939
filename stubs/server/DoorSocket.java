// Stand-in for the door's face-check WebSocket: greets each client with its clientId and, once the
// backend has bound that client to a gate (ws login), sends {"action":"inDoorCallback"} as the
// door does when its camera has seen the user's face.
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class DoorSocket extends WebSocketServer {
    private final Map<String, WebSocket> clients = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService door = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "door");
        t.setDaemon(true);
        return t;
    });

    DoorSocket() {
        super(new InetSocketAddress(0));
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("face-check socket did not start");
        }
    }

    void shutdown() throws InterruptedException {
        door.shutdownNow();
        stop(1000);
    }

    boolean isConnected(String clientId) {
        WebSocket conn = clients.get(clientId);
        return conn != null && conn.isOpen();
    }

    /**
     * The door sees the face after delayMs: the client gets inDoorCallback and seen runs.
     */
    void faceSeenAfter(String clientId, long delayMs, Runnable seen) {
        door.schedule(() -> {
            WebSocket conn = clients.get(clientId);
            if (conn != null && conn.isOpen()) {
                conn.send("{\"action\":\"inDoorCallback\"}");
                BackendServer.log("door: face seen for client " + clientId);
                seen.run();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String clientId = "client" + nextId.getAndIncrement();
        conn.setAttachment(clientId);
        clients.put(clientId, conn);
        conn.send("{\"type\":\"init\",\"clientId\":\"" + clientId + "\"}");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String clientId = conn.getAttachment();
        if (clientId != null) {
            clients.remove(clientId);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // the app's pings (encrypted); the door needs nothing from them
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        BackendServer.log("door socket: " + ex);
    }
}

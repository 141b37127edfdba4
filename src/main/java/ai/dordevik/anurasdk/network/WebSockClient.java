/*
 * Runs one WebSocket connection with the java-websocket library and relays its events to a single
 * Listener. connect parses the address and builds an anonymous WebSocketClient whose callbacks
 * forward open, text, binary, close and error events. Those callbacks, the error paths in send,
 * and setListener all synchronize on this object, so a listener swap never interleaves with a
 * delivery. send and disconnect act on the client built by the last connect, and before any
 * connect they only log or report the resulting NullPointerException.
 */
package ai.dordevik.anurasdk.network;

import ai.dordevik.anurasdk.utils.AnuLogUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class WebSockClient {

    private static final String TAG = "anu_webSocketClient";

    private WebSocketClient webSocketClient;

    private Listener listener;

    /**
     * A malformed address is reported through onWebSocketError and the method returns without
     * creating a client, so a later send reports an error and disconnect only logs. The library's
     * connect() starts its own thread, so success or failure arrives later through onOpen or
     * onError.
     */
    public void connect(String uriStr, Map<String, String> headers, int timeout) {
        URI uri = null;
        try {
            uri = new URI(uriStr);
        } catch (URISyntaxException e) {
            if(listener != null)
                listener.onWebSocketError(e);
            AnuLogUtil.e(e);
            return;
        } catch(WebsocketNotConnectedException e) {
            AnuLogUtil.e(e);
            if(listener != null)
                this.listener.onWebSocketError(e);
            return;
        }
        // Uses the RFC 6455 protocol draft, with the caller's headers sent in the handshake and
        // the timeout passed to the library as its connect timeout.
        webSocketClient = new WebSocketClient(uri, new Draft_6455(), headers, timeout) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                // Locks on the outer WebSockClient rather than the inner client, which is the same
                // monitor setListener uses.
                synchronized(WebSockClient.this) {
                    if(listener != null)
                        listener.onWebSocketOpen();
                    AnuLogUtil.d(TAG, "    Http status " + handshakedata.getHttpStatusMessage());
                }
            }

            @Override
            public void onMessage(String message) {
                synchronized(WebSockClient.this) {
                    if(listener != null)
                        listener.onWebSocketMessage(message);
                }
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                synchronized(WebSockClient.this) {
                    if(listener != null)
                        listener.onWebSocketMessage(bytes);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                synchronized(WebSockClient.this) {
                    if(listener != null)
                        listener.onWebSocketClose(code, reason, remote);
                }
            }

            @Override
            public void onError(Exception e) {
                synchronized(WebSockClient.this) {
                    if(listener != null)
                        listener.onWebSocketError(e);
                }
            }
        };
        webSocketClient.connect();
    }

    /**
     * Calling this before a successful connect hits a null client; the NullPointerException is
     * caught and only logged, and the listener is not told.
     */
    public void disconnect() {
        try {
            webSocketClient.close();
        } catch(NullPointerException e) {
            AnuLogUtil.e(e);
        }
    }

    /**
     * Neither failure path throws to the caller: not being connected and having no client both
     * reach the listener as onWebSocketError, and the null case is also logged.
     */
    public void send(byte[] bytes) {
        // Send messages to the server
        try {
            webSocketClient.send(bytes);
        } catch(WebsocketNotConnectedException e) {
            synchronized(this) {
                if(listener != null)
                    this.listener.onWebSocketError(e);
            }
        } catch(NullPointerException e) {
            AnuLogUtil.e(e);
            synchronized(this) {
                if(listener != null)
                    this.listener.onWebSocketError(e);
            }
        }
    }

    /**
     * Synchronized so it cannot change the listener while a callback is delivering an event.
     */
    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onWebSocketOpen();
        void onWebSocketMessage(String message);
        void onWebSocketMessage(ByteBuffer message);
        void onWebSocketClose(int code, String reason, boolean remote);
        void onWebSocketError(Exception ex);
    }
}

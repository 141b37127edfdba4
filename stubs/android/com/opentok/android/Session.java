// Stand-in for the OpenTok (TokBox) video Session (the real one needs TokBox's servers and its
// native engine). Sessions connect in-process: every Session connected under the same session id
// receives the streams the others publish, and every signal sent in it (the sender's own
// included), so a test can join a session id and play the other party. As with OpenTok, the
// listeners are called later, on the main thread.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();
    private static int lastId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private final List<PublisherKit> published = new ArrayList<>();
    private Connection connection;
    private SessionListener sessionListener;
    private SignalListener signalListener;

    /**
     * The context and API key are not used, while OpenTok needs a valid API key for the session.
     */
    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    /**
     * The token is never checked, so any token connects; OpenTok refuses a token that was not
     * generated for this session id.
     */
    public void connect(String token) {
        handler.post(() -> {
            if (connection != null) return;
            if (sessionId == null || sessionId.isEmpty()) {
                if (sessionListener != null) sessionListener.onError(this, new OpentokError(OpentokError.ErrorCode.InvalidSessionId));
                return;
            }
            connection = new Connection("connection-" + ++lastId);
            List<Session> peers = peers();
            CONNECTED.computeIfAbsent(sessionId, k -> new ArrayList<>()).add(this);
            if (sessionListener == null) return;
            sessionListener.onConnected(this);
            for (Session peer : peers) {
                for (PublisherKit publisher : peer.published) {
                    sessionListener.onStreamReceived(this, publisher.stream);
                }
            }
        });
    }

    public void disconnect() {
        handler.post(() -> {
            if (connection == null) return;
            for (PublisherKit publisher : new ArrayList<>(published)) {
                drop(publisher);
            }
            CONNECTED.get(sessionId).remove(this);
            connection = null;
            if (sessionListener != null) sessionListener.onDisconnected(this);
        });
    }

    public void publish(PublisherKit publisher) {
        publisher.session = this;
        handler.post(() -> {
            if (connection == null || published.contains(publisher)) return;
            publisher.stream = new Stream("stream-" + ++lastId, connection, publisher);
            publisher.capturer.startCapture();
            published.add(publisher);
            if (publisher.publisherListener != null) publisher.publisherListener.onStreamCreated(publisher, publisher.stream);
            for (Session peer : peers()) {
                if (peer.sessionListener != null) peer.sessionListener.onStreamReceived(peer, publisher.stream);
            }
        });
    }

    /**
     * Only onConnected and, when the publisher's video flag is set, one onVideoDataReceived are
     * sent; no frames flow, and later changes to that flag reach no subscriber.
     */
    public void subscribe(SubscriberKit subscriber) {
        subscriber.session = this;
        handler.post(() -> {
            PublisherKit publisher = subscriber.stream.publisher;
            if (connection == null || subscriber.session != this || publisher.session == null
                    || !publisher.session.published.contains(publisher)) return;
            if (subscriber.subscriberListener != null) subscriber.subscriberListener.onConnected(subscriber);
            if (subscriber.videoListener != null && publisher.getPublishVideo()) {
                subscriber.videoListener.onVideoDataReceived(subscriber);
            }
        });
    }

    public void unsubscribe(SubscriberKit subscriber) {
        subscriber.session = null;
    }

    public void sendSignal(String type, String data) {
        Connection from = connection;
        handler.post(() -> {
            if (from == null) return;
            for (Session session : new ArrayList<>(CONNECTED.get(sessionId))) {
                if (session.signalListener != null) session.signalListener.onSignalReceived(session, type, data, from);
            }
        });
    }

    // the publisher's stream ends (Publisher.destroy, disconnect): its own listener and the other
    // clients of the session are told
    void unpublish(PublisherKit publisher) {
        handler.post(() -> drop(publisher));
    }

    private void drop(PublisherKit publisher) {
        if (!published.remove(publisher)) return;
        if (publisher.publisherListener != null) publisher.publisherListener.onStreamDestroyed(publisher, publisher.stream);
        for (Session peer : peers()) {
            if (peer.sessionListener != null) peer.sessionListener.onStreamDropped(peer, publisher.stream);
        }
    }

    // the other sessions connected under this session id
    private List<Session> peers() {
        List<Session> peers = new ArrayList<>(CONNECTED.getOrDefault(sessionId, new ArrayList<>()));
        peers.remove(this);
        return peers;
    }
}

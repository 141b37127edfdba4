// Stand-in for OpenTok's SubscriberKit: plays another client's stream of the session (see
// Session); its video view is a plain Android view.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel);
    }

    protected Session session;
    protected Stream stream;
    protected SubscriberListener subscriberListener;
    protected VideoListener videoListener;
    private final View view;

    protected SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        view = new View(context);
    }

    public void setSubscriberListener(SubscriberListener listener) {
        subscriberListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public Session getSession() {
        return session;
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }

    /**
     * Ignored here; OpenTok applies the style to the subscriber's video view.
     */
    public void setStyle(String key, String value) {
    }

    /**
     * Ignored here; in OpenTok it turns receiving the stream's video off or on.
     */
    public void setSubscribeToVideo(boolean subscribeToVideo) {
    }
}

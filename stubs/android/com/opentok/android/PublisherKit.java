// Stand-in for OpenTok's PublisherKit: the local camera and microphone sent into a session (see
// Session); its video view is a plain Android view.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    protected Session session;
    protected PublisherListener publisherListener;
    protected BaseVideoCapturer capturer = new BaseVideoCapturer();
    Stream stream;
    private final View view;
    private boolean publishAudio = true;
    private boolean publishVideo = true;

    protected PublisherKit(Context context) {
        view = new View(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    public Session getSession() {
        return session;
    }

    public View getView() {
        return view;
    }

    /**
     * Ignored here; OpenTok applies the style to the publisher's video view.
     */
    public void setStyle(String key, String value) {
    }

    public BaseVideoCapturer getCapturer() {
        return capturer;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    /**
     * Only a flag here, read by Session.subscribe; no video is sent either way.
     */
    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public void destroy() {
        if (session != null) session.unpublish(this);
        capturer.destroy();
    }
}

// Stand-in for OpenTok's BaseVideoCapturer: a publisher's camera, which only knows whether it captures.
package com.opentok.android;

public class BaseVideoCapturer {

    private boolean captureStarted;

    public void init() {
    }

    public int startCapture() {
        captureStarted = true;
        return 0;
    }

    public boolean isCaptureStarted() {
        return captureStarted;
    }

    public void destroy() {
        captureStarted = false;
    }
}

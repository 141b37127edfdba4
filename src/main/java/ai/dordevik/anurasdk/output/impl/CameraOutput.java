/*
 * Turns frames from a CameraAdapter into frames dispatched by this source. The constructor opens
 * the adapter with this source's format and registers this object as its listener. Sessions start
 * the camera before the base session and stop it before the base session ends. Each captured
 * buffer is copied into an empty frame requested from the core and dispatched. Closing the adapter
 * is posted to the inherited handler.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.camera.CameraAdapter;
import ai.dordevik.anurasdk.camera.CameraAdapterListener;
import ai.dordevik.anurasdk.config.Configuration;
import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

public class CameraOutput extends AbstractSource implements CameraAdapterListener {
    private static final String TAG = "CameraOutput";

    private CameraAdapter cameraAdapter;

    private long frameRateLogCount = 0;

    public CameraOutput(String sourceId, Core core, VideoFormat format, CameraAdapter cameraAdapter) {
        super(sourceId, core, format);
        this.cameraAdapter = cameraAdapter;

        // A failed open throws, so the constructor never returns an object whose camera is not
        // open.
        AnuraError result = this.cameraAdapter.open(this.format, this);
        if (result != AnuraError.OK) {
            throw new IllegalStateException("Camera adapter can NOT be opened!");
        }
    }

    @Override
    public void stopSession(String sessionId, boolean dropInputFrames) {
        // The adapter is stopped before the base session is stopped.
        cameraAdapter.stop();
        super.stopSession(sessionId, dropInputFrames);
    }

    @Override
    public Configuration getConfiguration() {
        return null;
    }

    @Override
    public void startSession(String sessionId) {
        // If the camera fails to start, the base session is not started and the failure is
        // logged.
        AnuraError result = cameraAdapter.start();
        if (result != AnuraError.OK) {
            AnuLogUtil.e(TAG, "Camera adapter can NOT be started!");
            return;
        }
        super.startSession(sessionId);
    }

    @Override
    public void close() {
        // The close runs on the handler's thread, after any work already posted there, not on the
        // caller's thread.
        handler.post(() -> {
            closeCamera();
        });
    }

    @Override
    public void onFrameRateEvent(float frameRate) {
        // Post-increment means the first call logs and then every tenth: counts 0, 10, 20 log, and
        // 1 to 9 do not.
        if (frameRateLogCount++ % 10== 0) {
            AnuLogUtil.d(TAG, "Frame rate directly from camera " + "fps: " + frameRate);
        }
    }

    @Override
    public void onVideoFrameCaptured(byte[] videoFrameData, int width, int height, long timestamp) {
        if (videoFrameData == null) {
            return;
        }

        // The shared format's size is set to the incoming byte count before the request, so a
        // 1000-byte buffer asks the core for a frame sized 1000.
        format.setSize(videoFrameData.length);
        AnuraVideoFrame frame = core.requestEmptyFrame(format);
        // A pooled frame sized for a smaller format is left out of the pool, so the pool refills
        // at this size.
        if (frame == null || frame.getPixelData().length < videoFrameData.length) {
            //no available frame. silently drop the incoming frame
            return;
        }
        // Only the incoming length is copied; any longer tail of the frame's array keeps its old
        // bytes.
        System.arraycopy(videoFrameData, 0, frame.getPixelData(), 0, videoFrameData.length);
        frame.setTimestamp(timestamp);

        VideoFormat videoFormat = frame.getVideoFormat();

        // Width and height go on the frame's own format, not the shared one, so each dispatched
        // frame carries the size it was captured at.
        videoFormat.setWidth(width);
        videoFormat.setHeight(height);

        dispatchFrame(frame);
    }

    private void closeCamera(){
        cameraAdapter.close();
    }

    @Override
    public void onStateChange(int newState) {

    }
}

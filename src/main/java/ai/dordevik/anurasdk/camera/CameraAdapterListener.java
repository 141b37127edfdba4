/*
 * Callbacks a camera adapter uses to report state changes, frame rate and captured YUV frames.
 */
package ai.dordevik.anurasdk.camera;

public interface CameraAdapterListener {
    void onStateChange(int newState);
    void onFrameRateEvent(float numberOfFrames);

    void onVideoFrameCaptured(
            byte[] yuvData,
            int width,
            int height,
            long frameTimestamp);
}

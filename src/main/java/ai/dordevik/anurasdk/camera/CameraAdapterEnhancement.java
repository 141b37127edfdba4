package ai.dordevik.anurasdk.camera;

import android.hardware.camera2.CaptureRequest;

/**
 * This is used as an enhancement to the CameraAdapter. This interface can be registered at
 * CameraAdapter's level.
 */
public interface CameraAdapterEnhancement {
    /**
     * At initialization, at the tail-end of camera preparation, some camera parameters can be
     * tweaked. This callback can be use for that.
     */
    default void onConfigureCamera(CaptureRequest.Builder builder) {}

    /**
     * When a frame is available.
     */
    default void onYuvAvailable(byte[] yuvFrame, int width, int height, long timestamp) {}
}

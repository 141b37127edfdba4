package ai.dordevik.anurasdk.camera;

import ai.dordevik.anurasdk.config.CameraConfiguration;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.output.camera.Camera2Adapter;

import android.hardware.camera2.params.RggbChannelVector;
import android.util.Range;
import android.view.Surface;

/**
 * Camera adapter: open, start, stop and close a camera, and tune exposure, focus, white balance
 * and colour gains. Most calls report failure through the returned AnuraError.
 */
public interface CameraAdapter {
    /**
     * Flip modes for adjustCameraFlip. A negative value selects automatic flipping.
     */
    int ADJUST_CAMERA_FLIP_AUTO = -1;
    int ADJUST_CAMERA_FLIP_NO_FLIP = 0;
    int ADJUST_CAMERA_FLIP_FLIP = 1;

    /**
     * Camera states as plain int codes. The values must stay distinct.
     */
    int IDLE_STATE = 0;
    int OPENED_STATE = 1;
    int PREVIEWING_STATE = 2;
    int PREVIEWING_STOPPED = 3;
    int CLOSED_STATE = 4;

    /**
     * Create a Camera Adapter using Android's Camera2 API
     * @param cameraId the Android Camera ID to be use
     * @param core the core to push the video frames to
     * @param previewSurface the surface to use for preview.
     * @return The calculated Camera adapter
     */
    static CameraAdapter createAndroidCamera2Adapter(
            String cameraId,
            Core core,
            Surface previewSurface) {
        return new Camera2Adapter(cameraId, core, previewSurface);
    }

    /**
     * Create a Camera Adapter using Android's Camera2 API without a specific camera ID.
     */
    static CameraAdapter createAndroidCamera2Adapter(
            Core core,
            Surface previewSurface) {
        // The cast selects the String-ID constructor. A bare null would match both this
        // constructor and the CameraConfiguration one, and would not compile.
        return new Camera2Adapter((String) null, core, previewSurface);
    }

    /**
     * Create a Camera Adapter using Android's Camera2 API from a {@link CameraConfiguration}.
     */
    static CameraAdapter createAndroidCamera2Adapter(
            CameraConfiguration configuration,
            Core core,
            Surface previewSurface) {
        return new Camera2Adapter(configuration, core, previewSurface);
    }

    /**
     * The enhancement can adjust the capture request during setup and receive each YUV frame. Both
     * of its methods default to doing nothing.
     */
    void setEnhancementInterface(CameraAdapterEnhancement enhancementInterface);

    AnuraError open(VideoFormat videoFormat, CameraAdapterListener listener);
    AnuraError close();
    AnuraError start();
    AnuraError stop();

    /**
     * Adjust the camera flip direction.
     *
     * @param adjustCameraFlip
     * <ul>
     * <li> {@value #ADJUST_CAMERA_FLIP_AUTO} - auto flip </li>
     * <li> {@value #ADJUST_CAMERA_FLIP_FLIP} - flip </li>
     * <li> {@value #ADJUST_CAMERA_FLIP_NO_FLIP} - no flip </li>
     * </ul>
     */
    void adjustCameraFlip(int adjustCameraFlip);

    /**
     * Adjust the camera orientation.
     *
     * @param degree the measurement of the rotation angle in clockwise direction, can be
     *               {@code 0,90,180,270}
     */
    void adjustCameraRotate(int degree);

    /**
     * Set the ISO and Exposure of the camera.
     * @param iso the iso value to set
     * @param exposureTime the exposure time value to set
     * @see #resetISOAndExposureDuration()
     */
    AnuraError setISOAndExposureDuration(int iso, long exposureTime);

    /**
     * A convenience getter method for ISO.
     */
    int getISO();

    /**
     * A convenience getter method for the ISO range.
     */
    Range<Integer> getISORange();

    /**
     * A convenience getter method for the Exposure
     */
    long getExposureDuration();

    /**
     * Set the AE (Auto Exposure) compensation.
     * @param compensation the compensation value.
     * @return an AnuraError object if any error occur
     */
    AnuraError setAECompensation(int compensation);

    /**
     * @see #setAECompensation(int)
     */
    int getAECompensation();

    /**
     * Set the color correction gains of the camera sensor.
     * @see #getRGBGains()
     */
    AnuraError setColorCorrectionGains(
            float red,
            float greenEven,
            float greenOdd,
            float blue);

    /**
     * Undoes setISOAndExposureDuration.
     */
    AnuraError resetISOAndExposureDuration();

    /**
     * Lock the exposure after the camera has been open.
     * @param state the state to lock the exposure.
     */
    AnuraError lockExposure(boolean state);

    /**
     * Lock the Focus after the camera has been opened.
     * @param state the state to lock the focus.
     */
    AnuraError lockFocus(boolean state);

    /**
     * Lock the White Balance after the camera has been opened.
     * @param state the state to lock the White Balance.
     */
    AnuraError lockWhiteBalance(boolean state);

    /**
     * Counterpart of setColorCorrectionGains. Gains come back in red, green-even, green-odd, blue
     * order.
     */
    RggbChannelVector getRGBGains();

    /**
     * To get the current camera configuration.
     * @return a {@link CameraConfiguration} object that is being used, if available.
     */
    CameraConfiguration getConfiguration();

    /**
     * CameraAdapterEnhancement.onYuvAvailable has the same signature.
     */
    @Deprecated
    void setOnYuvAvailableListener(OnYuvAvailableListener listener);
}

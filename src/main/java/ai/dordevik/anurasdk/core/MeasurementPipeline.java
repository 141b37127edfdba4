package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.config.CameraConfiguration;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.face.FaceTrackerAdapter;
import ai.dordevik.anurasdk.output.impl.MeasurementPipe;
import ai.dordevik.anurasdk.render.Render;

import java.util.Map;

/**
 * This interface represents the whole Anura measurement pipeline.
 */
public interface MeasurementPipeline extends AutoCloseable {
    /**
     * Create a MeasurementPipeline instance to measure the vitals from the supplied video source.
     *
     * @param core        an instance of Core
     * @param cameraIndex an index of Android camera
     * @param videoFormat an instance of VideoFormat
     * @param dfxSdkKey   a string contains dfxSdkKey.
     * @param render      an instance of Render
     * @param cameraId    String represents Android camera id, may be null.
     * @param adapter     a FaceTrackerAdapter instance
     * @param listener    a listener to receive events from this pipeline.
     */
    static MeasurementPipeline createMeasurementPipeline(Core core, int cameraIndex, VideoFormat videoFormat, String dfxSdkKey, Render render, String cameraId, FaceTrackerAdapter adapter, MeasurementPipelineListener listener) {
        // Without a cameraId, config stays null and CameraConfiguration receives null.
        String config = null;
        if (cameraId != null) {
            // cameraId is inserted without escaping, so it must not contain quotes or backslashes.
            // For example, "1" produces {"Camera": {"CAMERA_ID": "1"}}.
            config = "{\n" +
                    "   \"Camera\": {\n" +
                    "    \"CAMERA_ID\": \"" + cameraId + "\"\n" +
                    "    } \n" +
                    "} \n";
        }
        // core must be non-null because its Context is read here.
        CameraConfiguration cameraConfig = new CameraConfiguration(core.getContext(), config);
        // Uses the same constructor as the overload below, differing only in how the camera
        // configuration is built.
        return new MeasurementPipe(core, cameraIndex, videoFormat, dfxSdkKey, render, cameraConfig, adapter, listener);
    }

    /**
     * Create a MeasurementPipeline instance to measure the vitals from the supplied video source
     *
     * @param core        an instance of Core
     * @param cameraIndex an index of Android camera
     * @param videoFormat an instance of {@link VideoFormat}
     * @param dfxSdkKey   a string contains dfxSdkKey.
     * @param render      an instance of {@link Render}
     * @param config      an instance of {@link CameraConfiguration}
     * @param adapter     a {@link FaceTrackerAdapter} instance
     * @param listener    a listener to receive events from this pipeline.
     */
    static MeasurementPipeline createMeasurementPipeline(Core core, int cameraIndex, VideoFormat videoFormat, String dfxSdkKey, Render render, CameraConfiguration config, FaceTrackerAdapter adapter, MeasurementPipelineListener listener) {
        // For callers that build the CameraConfiguration themselves, which skips the cameraId
        // JSON.
        return new MeasurementPipe(core, cameraIndex, videoFormat, dfxSdkKey, render, config, adapter, listener);
    }

    /**
     * Set the configurations for camera
     *
     * @param config the configuration for camera
     */
    void setCameraConfiguration(CameraConfiguration config);

    /**
     * Set measurement pipeline listener
     *
     * @param listener registered listener who receives messages from measurement pipeline
     */
    void setListener(MeasurementPipelineListener listener);

    /**
     * Set location and size of rendered surface in Android screen.
     *
     * @param x      the x coordinate of the surface in Android screen.
     * @param y      the y coordinate of the surface in Android screen.
     * @param width  the width of the surface in Android screen.
     * @param height the height of the surface in Android screen.
     */
    void setScreenSize(int x, int y, int width, int height);

    /**
     * Prepare the measurements pipeline for measurements.
     *
     * @return AnuraError
     */
    AnuraError prepare();

    /**
     * Prepare the measurements pipeline for measurements.
     *
     * @param forceReload true to force reload
     * @return an AnuraError that encapsulates the preparation result state.
     */
    AnuraError prepare(boolean forceReload);

    /**
     * Unprepare the measurements pipeline.
     *
     * @return AnuraError
     */
    AnuraError unprepare();

    /**
     * Start measurements.
     *
     * @param parms a configuration map
     * @return AnuraError
     */
    AnuraError startMeasurement(Map<String, String> parms, String dfxSdkKey, String measurementId);

    /**
     * Start measurements.
     *
     * @param parms a configuration map
     * @return AnuraError
     */
    AnuraError startMeasurement(Map<String, String> parms, String dfxSdkKey, String genderStr, String birthDate);

    /**
     * Stop measurements.
     *
     * @return AnuraError
     */
    AnuraError stopMeasurement();
}

package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.utils.DCResult;
import ai.dordevik.dfx.ChunkPayload;
import ai.dordevik.dfx.ConstraintResult;

import java.util.Map;

/**
 * This interface represents the listener for the whole Anura pipeline.
 */
public interface MeasurementPipelineListener {

    /**
     * This is called when pipeline prepared.
     */
    default void onMeasurementPrepared() {
    }

    /**
     * This is called for an Anura measurement.
     */
    default void onAnuraMeasurement() {
    }

    /**
     * This is called when measurement in progress with progress percentage.
     * It contains duration progress and total analyzing progress.
     **/
    default void onMeasurementProgress(float durationProgress, float analyzingProgress) {
    }

    /**
     * This is called while the measurement is preparing.
     **/
    default void onMeasurementPreparing(DCResult dcResult) {
    }

    /**
     * This is called when measurement started.
     */
    default void onMeasurementStarted() {
    }

    /**
     * This is called when there is partial results for a measurement.
     */
    default void onMeasurementPartialResult(ChunkPayload chunk, AnalyzerResult result) {
    }

    /**
     * This is called when measurement is done.
     */
    default void onMeasurementDone(ChunkPayload chunk, AnalyzerResult result) {
    }

    /**
     * This is called when measurement stopped.
     */
    default void onMeasurementStopped() {
    }

    /**
     * This is called when measurement constraint status received.
     * @param status measurement constraint status.
     * @param statusMap status of each constraint.
     */
    default void onMeasurementConstraint(boolean checkMinimumFrameRate, ConstraintResult.ConstraintStatus status, Map<String, ConstraintResult.ConstraintStatus> statusMap) {
    }

    /**
     * This is called when lighting data is received.
     * @param dcResult dc values
     * @param width video frame width
     * @param height video frame height
     * @param timeStamp video frame timestamp
     * @param orientation_degree the rotation of the video frame
     * @param light_intensity light intensity
     */
    default void onMeasurementLightParam(DCResult dcResult, int width, int height, long timeStamp, int orientation_degree, float light_intensity) {
    }

    /**
     * This is called when histogram received.
     *
     * @param hist  histogram
     * @param cRegion centerRegion
     */
    @Deprecated
    default void onHistogramReceived(float[] hist, float[] cRegion) {
    }

    /**
     * This is called when an {@link AnuraError} occurrs.
     *
     * @param error an error object
     * @see AnuraError
     */
    default void onMeaurementError(AnuraError error) {
    }

    /**
     * This is called when measurement has finished cloud analyzing.
     */
    default void onMeasurementFinishAnalyzing(){

    }
}

package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.utils.DCResult;

/**
 * Receives notifications from a RenderingVideoSink.
 *
 * @see RenderingVideoSink
 */
public interface RenderingVideoSinkListener {

    /**
     * This is called when a histogram is received.
     *
     * @param centerCoords  centre of each region of the frame
     * @param histogramData a histogram of signal data frame
     */
    @Deprecated
    default void onHistogramReceived(float[] centerCoords, float[] histogramData) {
    }

    /**This is called when a light quality score is received.
     * @param light_intensity brightness
     */
    default void onLightQualityScore(DCResult dcResult, float light_intensity) {

    }
}

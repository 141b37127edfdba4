package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.utils.DCResult;
import ai.dordevik.dfx.ChunkPayload;
import ai.dordevik.dfx.Collector;
import ai.dordevik.dfx.ConstraintResult;

import java.util.List;
import java.util.Map;

import org.opencv.core.Point;

/**
 * This interface is used to receive messages from DfxPipe.
 */
public interface DfxPipeListener {

    /**
     * This is called when regions to draw are received from DfxPipe.
     *
     * @param regions a list of regions to be drawn in the UI
     */
    @Deprecated
    default void onRegionsToDraw(List<List<Point>> regions) {
    }

    /**
     * This is called when a histogram is received from DfxPipe.
     *
     * @param histPoints a list of 2D points that represents the histogram values
     */
    @Deprecated
    default void onHistogramReceived(List<Point> histPoints, float[] histToRender) {
    }

    /**
     * This is called when a dC result is received from DfxPipe.
     */
    @Deprecated
    default void onDCValuesReceived(DCResult result) {
    }

    /**This is called when a chunk payload is received from DfxPipe.
     * @param chunkPayload chunk payload received
     * @param collector the instance of collector which contains this chunk
     */
    default void onChunkPayloadReceived(ChunkPayload chunkPayload, Collector collector) {

    }

    /**This is called when constraint status is received from DfxPipe.
     * @param status overall constraint status received
     * @param statusMap status of each constraint
     */
    default void onConstraintReceived(ConstraintResult.ConstraintStatus status, Map<String,ConstraintResult.ConstraintStatus> statusMap) {

    }

    /**This is called when exposure calibration status is received from DfxPipe.
     * @param calibrationState ExpoCalibrationState
     * @param param1 param1
     * @param param2 param2
     * @param param3 param3
     * @param param4 param4
     */
    default void onExposureCalibration(DfxPipe.ExpoCalibrationState calibrationState, float param1, float param2, float param3, float param4) {

    }
}

/*
 * Forwards every FrameAwareListener callback, unchanged, to each listener held in the inherited
 * registry, so one broadcaster can stand in for many listeners. Each method loops over the
 * concurrent map's entries and calls the matching method on each key; the Integer values are never
 * read. Delivery order is unspecified, and listeners added or removed during a loop may or may not
 * see that event.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.core.DfxPipe;
import ai.dordevik.anurasdk.utils.DCResult;
import ai.dordevik.dfx.ChunkPayload;
import ai.dordevik.dfx.Collector;
import ai.dordevik.dfx.ConstraintResult;
import ai.dordevik.dfx.Frame;

import java.util.List;
import java.util.Map;

import org.opencv.core.Point;

public class OutputListenerBroadcaster extends ListenerRegistry<FrameAwareListener> implements FrameAwareListener {
    @Override
    public void onFrameReceived(Frame frame) {
        // The same Frame object reaches every listener.
        for (final Map.Entry<FrameAwareListener, Integer> entry : this.listeners.entrySet()) {
            entry.getKey().onFrameReceived(frame);
        }
    }

    @Override
    public void onChunkPayloadReceived(ChunkPayload chunkPayload, Collector collector) {
        for (final Map.Entry<FrameAwareListener, Integer> entry : this.listeners.entrySet()) {
            // Payload and collector are passed through as received; nothing here copies or
            // consumes them.
            entry.getKey().onChunkPayloadReceived(chunkPayload, collector);
        }
    }

    @Override
    public void onConstraintReceived(ConstraintResult.ConstraintStatus constraintStatus,
                                     Map<String, ConstraintResult.ConstraintStatus> map) {
        for (final Map.Entry<FrameAwareListener, Integer> entry : this.listeners.entrySet()) {
            entry.getKey().onConstraintReceived(constraintStatus, map);
        }
    }

    @Override
    public void onDCValuesReceived(DCResult dcResult) {
        for (final Map.Entry<FrameAwareListener, Integer> entry : this.listeners.entrySet()) {
            entry.getKey().onDCValuesReceived(dcResult);
        }
    }

    @Override
    public void onExposureCalibration(DfxPipe.ExpoCalibrationState state, float ratio, float minLum, float recommendedLum,
                                      float desiredLum) {
        for (final Map.Entry<FrameAwareListener, Integer> entry : this.listeners.entrySet()) {
            // All five calibration values are forwarded as given, with no checks on their ranges.
            entry.getKey().onExposureCalibration(state, ratio, minLum, recommendedLum, desiredLum);
        }
    }

    @Override
    public void onHistogramReceived(List<Point> points, float[] channelQuartiles) {
        for (final Map.Entry<FrameAwareListener, Integer> entry : this.listeners.entrySet()) {
            // The points list and the quartile array are shared references, so a listener that
            // alters them changes what later listeners see.
            entry.getKey().onHistogramReceived(points, channelQuartiles);
        }
    }

    @Override
    public void onRegionsToDraw(List<List<Point>> regions) {
        for (final Map.Entry<FrameAwareListener, Integer> entry : this.listeners.entrySet()) {
            entry.getKey().onRegionsToDraw(regions);
        }
    }
}

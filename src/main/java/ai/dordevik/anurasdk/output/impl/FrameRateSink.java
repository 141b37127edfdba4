/*
 * Measures frame rate as frames pass through. Each frame raises a running count, and once a
 * timestamp later than the first has been seen, the average rate since the first frame is written
 * into the frame and reported to the listener. The frame is then dispatched downstream.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.config.Configuration;
import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.core.VideoSignalAnalysisListener;

public class FrameRateSink extends AbstractPipe {
    private VideoSignalAnalysisListener frameRateListener;
    private long frameCount = 0;
    private long firstTimestamp = -1;

    public FrameRateSink(String name, Core core, VideoFormat format, VideoSignalAnalysisListener frameRateListener) {
        super(name, core, format);
        this.frameRateListener = frameRateListener;
    }

    @Override
    public void onFrame(AnuraVideoFrame frame) {
        frameCount++;
        long timestamp = frame.getTimestamp();
        if (firstTimestamp < 0) {
            firstTimestamp = timestamp;
        }

        // Skipped while timestamps equal the first one, which avoids dividing by zero. The rate is
        // a cumulative average since the first frame, not a per-frame value.
        if (firstTimestamp != timestamp) {
            // The factor assumes nanosecond timestamps. For example, 31 frames over 1,000,000,000
            // ns give 30 fps, because the first frame only opens the first interval.
            float frameRate = 1000_000_000f * (frameCount - 1) / ((float) (timestamp - firstTimestamp));
            frame.setFramerate(frameRate);
            frameRateListener.onFrameRateEvent(frameCount, frameRate, timestamp);
        }
        dispatchFrame(frame);
    }

    @Override
    public Configuration getConfiguration() {
        return null;
    }

    @Override
    public void close() {}
}

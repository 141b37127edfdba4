/*
 * Sink stage that returns each frame it receives to the core through recycleFrame instead of
 * passing it on.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.config.Configuration;
import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.VideoFormat;

public class FrameRecycleOutput extends AbstractSink {
    public FrameRecycleOutput(String tag, Core core, VideoFormat expectedInputFormat) {
        super(tag, core, expectedInputFormat);
    }

    @Override
    public void onFrame(AnuraVideoFrame frame) {
        core.recycleFrame(frame);
    }

    @Override
    public Configuration getConfiguration() {
        // Returns null; the sink has no configuration.
        return null;
    }
}

package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.output.impl.RegionHistogramSink;
import ai.dordevik.anurasdk.render.Render;

/**
 * Also a DfxPipeListener, so a sink can be passed to DfxPipe.createDfxPipe to receive pipe events.
 */
public interface RenderingVideoSink extends VideoSink, DfxPipeListener {
    /**
     * Create the RenderingVideoSink instance
     *
     * @param name     Name of RenderingVideoSink instance
     * @param core     an instance of the Core core
     * @param render   an instance of Render
     * @param format   an VideoFormat instance which this Pipe accepts
     * @param listener a listener to receive events from this sink
     * @return RenderingVideoSink instance
     */
    static RenderingVideoSink createRenderingVideoSink(String name, Core core, VideoFormat format, Render render, RenderingVideoSinkListener listener) {
        // The fourth constructor argument is always null from these factories. listener may be
        // null.
        return new RegionHistogramSink(name, core, format, null, render, listener);
    }

    /**
     * Create the RenderingVideoSink instance
     *
     * @param name     Name of RenderingVideoSink instance
     * @param core     an instance of the Core core
     * @param render   an instance of Render
     * @param format   an VideoFormat instance which this Pipe accepts
     * @return RenderingVideoSink instance
     */
    static RenderingVideoSink createRenderingVideoSink(String name, Core core, VideoFormat format, Render render) {
        // Same as the overload above, but with no listener: null is passed.
        return new RegionHistogramSink(name, core, format, null, render, null);
    }
}

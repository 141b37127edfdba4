package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.output.impl.FrameRecycleOutput;

/**
 * VideoSink takes the video stream either from VideoSource or VideoPipe.
 *
 * VideoSink allows you to control its life cycle
 * (start or stop) without affecting other VideoSink instances.
 *
 */

public interface VideoSink extends Module {

    /**
     * Create a dump video sink.
     *
     * @param identifier Identifier for each distinct pipe.
     * @param sdkStudy Core Anura Studies SDK object.
     * @param videoFormat Expected video format from the source.
     * @return Return an instance of VideoSink.
     */

    static VideoSink createDumpVideoSink(String identifier, Core sdkStudy, VideoFormat videoFormat) {
        // A new sink is created on every call. Its start and stop apply to this sink only, so
        // other sinks on the same source keep running.
        return new FrameRecycleOutput(identifier, sdkStudy, videoFormat);
    }

    /**
     * Starts VideoSink object.
     *
     * @return AnuraError object.
     */
    AnuraError start();

    /**
     * Stops VideoSink object.
     *
     * @return AnuraError object.
     */
    AnuraError stop();
}

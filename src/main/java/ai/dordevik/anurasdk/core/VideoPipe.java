package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.face.FaceTrackerAdapter;
import ai.dordevik.anurasdk.output.impl.FaceTrackerOutput;
import ai.dordevik.anurasdk.output.impl.FrameColorConverter;
import ai.dordevik.anurasdk.output.impl.FrameRateSink;

/**
 * VideoPipe takes a VideoSource as the input and can itself be connected to further pipes or sinks. VideoPipe enables
 * image pre-processing, face tracking, and more.
 *
 */

public interface VideoPipe extends VideoSource {

    /**
     * Some of the implementations of VideoPipe are:
     *
     * <ul>
     * <li>{@link ai.dordevik.anurasdk.output.impl.FaceTrackerOutput}: face tracking pipe.</li>
     * <li>{@link ai.dordevik.anurasdk.output.impl.FrameRateSink}: video signal analysis pipe.</li>
     * <li>{@link ai.dordevik.anurasdk.output.impl.FrameColorConverter}: pre-processing pipe.</li>
     * </ul>
     *
     * @param identifier Identifier to distinguish outputs from different pipes.
     * @param sdkStudy Core Anura Studies SDK object.
     * @param videoFormat Video format of Anura Studies SDK.
     * @param trackerUtil Provide for face tracking.
     * @return Returns an instance of VideoPipe.
     */
    static VideoPipe createFaceTrackerPipe(String identifier, Core sdkStudy,
                                           VideoFormat videoFormat,
                                           FaceTrackerAdapter trackerUtil) {
        // Each call builds a new pipe. Because VideoPipe extends VideoSource, the result can
        // itself be connected to further pipes or sinks.
        return new FaceTrackerOutput(identifier, sdkStudy, videoFormat, trackerUtil);
    }

    /**
     * Allows to provide callbacks for face tracker results.
     *
     * @param identifier Identifier to distinguish outputs from different pipes.
     * @param sdkStudy Core Anura Studies SDK object.
     * @param videoFormat Video format of Anura Studies SDK.
     * @param trackerUtil Provide for face tracking.
     * @param callbacks Callbacks for face tracker results.
     * @return Returns an instance of VideoPipe.
     */
    static VideoPipe createFaceTrackerPipe(String identifier, Core sdkStudy,
                                           VideoFormat videoFormat,
                                           FaceTrackerAdapter trackerUtil,
                                           FaceTrackerPipeListener... callbacks) {
        // With no callbacks, the varargs arrive as an empty array. That still selects this
        // constructor, not the one used by the overload above.
        return new FaceTrackerOutput(identifier, sdkStudy, videoFormat, trackerUtil, callbacks);
    }

    /**
     * Create a pre-processing pipe.
     *
     * @param identifier Identifier to distinguish outputs from different pipes.
     * @param sdkStudy Core Anura Studies SDK object.
     * @param videoFormat Video format of Anura Studies SDK.
     * @return Returns an instance of VideoPipe.
     */
    static VideoPipe createPreprocessPipe(String identifier, Core sdkStudy,
                                          VideoFormat videoFormat) {
        // Unlike the other factories, this one takes no listener or tracker. Only the identifier,
        // core object and format reach the pipe.
        return new FrameColorConverter(identifier, sdkStudy, videoFormat);
    }

    /**
     * Create a video signal analysis pipe which reports to a VideoSignalAnalysisListener.
     *
     * @param identifier Identifier to distinguish outputs from different pipes.
     * @param sdkStudy Core Anura Studies SDK object.
     * @param videoFormat Video format of Anura Studies SDK.
     * @param videoSignalAnalysisListener Listener for the analysis results.
     * @return Returns an instance of VideoPipe.
     */
    static VideoPipe createVideoSignalAnalysisPipe(String identifier, Core sdkStudy,
                                                   VideoFormat videoFormat,
                                                   VideoSignalAnalysisListener videoSignalAnalysisListener) {
        // The listener is handed straight to the pipe, and this factory keeps no reference to it.
        return new FrameRateSink(identifier, sdkStudy, videoFormat, videoSignalAnalysisListener);
    }
}

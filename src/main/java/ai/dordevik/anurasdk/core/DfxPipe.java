package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.output.impl.DfxPipeImpl;
import ai.dordevik.dfx.DFXFactory;

import java.util.Map;

/**
 * This interface is a Pipe of measurement. The purpose of this interface is to
 * handle a VideoFrame and pass it to the measurement pipe.
 */
public interface DfxPipe extends VideoPipe {
    /**
     * Create a DfxPipe instance
     *
     * @param name  Name of DfxPipe instance
     * @param core  an instance of the Core core
     * @param format an VideoFormat instance which this Pipe accepts
     * @param dfxFactory an instance of DFXFactory
     * @param configurationJson the pipe's configuration as JSON text
     * @param listeners listeners can receive events from this Pipe
     * @return a DfxPipe instance
     */
    static DfxPipe createDfxPipe(String name, Core core, VideoFormat format, DFXFactory dfxFactory, String configurationJson, DfxPipeListener... listeners) {
        // The listeners parameter is varargs and may be empty. A CloudAnalyzer or
        // RenderingVideoSink can be passed because both are DfxPipeListeners.
        return new DfxPipeImpl(name, core, format, dfxFactory , configurationJson, listeners);
    }

    /**
     * Passed as the first argument of DfxPipeListener.onExposureCalibration.
     */
    enum ExpoCalibrationState{
        UNKNOWN,
        GOOD,
        PROCESSING,
        ERROR
    }
    /**
     * Update runtime configs
     *  @return AnuraError if there is an error
     */
    AnuraError updateRuntimeConfig();

    /**
     * reset states before starting a new reading
     */
    void resetState();

    /**
     * Start collecting Chunk Payloads
     *  @return AnuraError if there is an error
     */
    AnuraError startCollect(Map<String,String> parms);

    /**
     * Stop collecting Chunk Payloads
     *  @return AnuraError if there is an error
     */
    AnuraError stopCollect();

}

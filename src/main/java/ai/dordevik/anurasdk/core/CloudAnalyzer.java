package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.network.DeepFXClient;
import ai.dordevik.anurasdk.output.impl.DfxCloudAnalyzer;

/**
 * Extending DfxPipeListener lets an analyzer be passed to DfxPipe.createDfxPipe as one of its
 * listeners.
 */
public interface CloudAnalyzer extends DfxPipeListener {
    /**
     * Create the CloudAnalyzer instance
     *
     * @param core       an instance of the Core core
     * @param connectApi a client used for cloud analyzing
     * @param listener   a listener to receive events related to cloud analyzing processes
     * @return CloudAnalyzer instance
     */
    static CloudAnalyzer createCloudAnalyzer(Core core, DeepFXClient connectApi, CloudAnalyzerListener listener) {
        // Always returns a DfxCloudAnalyzer. Results and errors reach the caller through listener,
        // not through return values.
        return new DfxCloudAnalyzer(core, connectApi, listener);
    }

    /**
     * Start cloud analyzing
     *
     * @return AnuraError this method only returns an error if it could not start analyzing
     * the analyzing results will be sent to the CloudAnalyzerListener
     */
    AnuraError startAnalyzing(String studyId, String userProfileId);

    /**
     * Start cloud analyzing
     *
     * @return AnuraError this method only returns an error if it could not start analyzing
     * the analyzing results will be sent to the CloudAnalyzerListener
     */
    AnuraError startAnalyzing(String studyId, String userProfileId, String partnerId);

    /**
     * Stop cloud analyzing
     *
     * @return AnuraError this method only returns an error if it could not stop analyzing
     */
    AnuraError stopAnalyzing();
}

package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.error.AnuraError;

/**
 * Receives various notifications on the cloud analyzer's status and updates.  It is used with the cloud analyzer created by the CloudAnalyzer#createCloudAnalyzer method
 *
 * @see CloudAnalyzer#createCloudAnalyzer(Core, ai.dordevik.anurasdk.network.DeepFXClient, CloudAnalyzerListener)
 * @see AnalyzerResult
 */
public interface CloudAnalyzerListener {
    /**
     * This is called when cloud analyzing is started
     */
    default void onStartAnalyzing() {}

    /**
     * This is called when cloud analyzing is finished
     */
    default void onFinishAnalyzing() {}

    /**
     * Receive a single result from cloud analyzing.
     *
     * @param result a single {@link AnalyzerResult} instance, which contains results from cloud analyzing
     */
    default void onResult(AnalyzerResult result) {}

    /**
     * Receive an error from cloud analyzing.
     *
     * @param error an error that occurred during analyzing
     */
    default void onError(AnuraError error) {}
}

package ai.dordevik.anurasdk.core;

/**
 * Listener of the video signal analysis pipe: the measured frame rate of the stream.
 */
public interface VideoSignalAnalysisListener {

    void onFrameRateEvent(long frameNumber, float frameRate, long timestampNs);
}

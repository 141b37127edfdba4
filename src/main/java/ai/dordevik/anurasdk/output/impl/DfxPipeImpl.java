/*
 * Runs each incoming video frame through a DFX collector: it builds a DFX frame from the camera
 * image and detected faces, defines regions, checks constraints, extracts channels, and hands
 * constraint results, frames and finished chunk payloads to the registered listeners. When
 * enabled, an exposure calibration loop reads a region histogram on each processed frame and emits
 * exposure and per-channel gain factors until no channel clips or a time limit passes.
 * startCollect, stopCollect, updateRuntimeConfig and resetState post their work to the pipe's
 * handler instead of running it inline, and that work touches the same collector, collector state
 * and calibration fields that onFrame uses. The constructor either creates and configures the
 * collector or throws. Frames continue down the pipe unless processing fails during an active
 * session.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.config.Configuration;
import ai.dordevik.anurasdk.config.DfxPipeConfiguration;
import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.DfxPipe;
import ai.dordevik.anurasdk.core.DfxPipeListener;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.output.histogram.DcStatistics;
import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.anurasdk.utils.DCResult;
import ai.dordevik.dfx.ChunkData;
import ai.dordevik.dfx.ChunkPayload;
import ai.dordevik.dfx.Collector;
import ai.dordevik.dfx.ConstraintResult;
import ai.dordevik.dfx.DFXFactory;
import ai.dordevik.dfx.Face;
import ai.dordevik.dfx.Frame;
import ai.dordevik.dfx.VideoFrame;

import android.os.SystemClock;

import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Gets handler, getState and dispatchFrame from AbstractPipe; onFrame uses dispatchFrame to pass
 * each frame on to the next stage.
 */
public class DfxPipeImpl extends AbstractPipe implements DfxPipe {
    private static final String TAG = "DfxPipeImpl";

    private final DFXFactory dfxFactory;
    /**
     * Null only after close(); startCollect, stopCollect and updateRuntimeConfig check for that
     * and return ERROR.
     */
    private Collector collector;
    /**
     * Constraint result of the most recent frame that reached checkConstraints; chunk data is
     * fetched only when its status is Good.
     */
    private ConstraintResult lastConstraintResult;
    /**
     * Last state returned by the collector; each collector call in onFrame, applyPayloadAndStart
     * and restartCollector overwrites it, and Error or Completed makes onFrame skip all DFX work.
     */
    private Collector.CollectorState collectorState;
    private final DfxPipeConfiguration configuration;
    private OutputListenerBroadcaster dispatcher;
    /**
     * UNKNOWN after a reset, PROCESSING while calibrating, then GOOD or ERROR, either of which
     * stops further calibration until resetProcessingState runs.
     */
    private DfxPipe.ExpoCalibrationState calibrationState;
    /**
     * Incremented on every call to onFrame, active session or not; it numbers DFX frames and
     * throttles logging.
     */
    private long frameCount;
    /**
     * Default limit of 5000 ms; replaced whenever applyRuntimeConfig finds
     * EXPOSURE_CALIBRATION_DURATION_MS.
     */
    private long exposureCalibrationDurationMs = 5 * 1000;
    /**
     * -1 means calibration has not started yet; set from the wall clock on the first calibrating
     * frame.
     */
    private long calibrationStartMs = -1;

    /**
     * Remember whether each channel has been seen clipped since the last reset; calibration only
     * ever sets them to true, and a channel that once clipped is no longer pushed upward.
     */
    boolean clippedRed = false;
    boolean clippedGreen = false;
    boolean clippedBlue = false;

    /**
     * Listeners that already implement FrameAwareListener are added directly; any other non-null
     * listener is wrapped in an adapter that forwards the six DfxPipeListener callbacks and keeps
     * the no-op onFrameReceived. Null entries are skipped.
     */
    public DfxPipeImpl(String sessionId, Core core, VideoFormat outputFormat, DFXFactory factory, String configuration, final DfxPipeListener... listeners) {
        super(sessionId, core, outputFormat);
        this.dfxFactory = factory;
        this.configuration = new DfxPipeConfiguration(core.getContext(), configuration);
        this.calibrationState = DfxPipe.ExpoCalibrationState.UNKNOWN;
        dispatcher = new OutputListenerBroadcaster();
        for(DfxPipeListener listener: listeners) {
            if (listener != null) {
                if(listener instanceof FrameAwareListener) {
                    dispatcher.addListener((FrameAwareListener) listener);
                }
                else {
                    FrameAwareListener frameAwareListener =  new FrameAwareListener() {
                        @Override
                        public void onChunkPayloadReceived(ChunkPayload chunkData, Collector collector) {
                            listener.onChunkPayloadReceived(chunkData, collector);
                        }

                        @Override
                        public void onDCValuesReceived(DCResult dcResult) {
                            listener.onDCValuesReceived(dcResult);
                        }

                        @Override
                        public void onHistogramReceived(List<Point> histogram, float[] maxValues) {
                            listener.onHistogramReceived(histogram, maxValues);
                        }

                        @Override
                        public void onConstraintReceived(ConstraintResult.ConstraintStatus constraintStatus, Map<String, ConstraintResult.ConstraintStatus> constraintsStatus) {
                            listener.onConstraintReceived(constraintStatus, constraintsStatus);
                        }

                        @Override
                        public void onRegionsToDraw(List<List<Point>> regionsToDraw) {
                            listener.onRegionsToDraw(regionsToDraw);
                        }

                        @Override
                        public void onExposureCalibration(DfxPipe.ExpoCalibrationState state, float exposureFactor, float redGain, float greenGain, float blueGain) {
                            listener.onExposureCalibration(state, exposureFactor, redGain, greenGain, blueGain);
                        }
                    };
                    dispatcher.addListener(frameAwareListener);
                }
            }
        }
        // Starts as ERROR so that only the full success path, through startup and runtime
        // configuration, turns it OK.
        AnuraError anuraError = AnuraError.ERROR;
        collector = dfxFactory.createCollector();
        // Creation counts as failed when the collector is null or when either the factory or the
        // collector reports a non-empty last error message.
        if (collector == null ||
                !dfxFactory.getLastErrorMessage().isEmpty() ||
                !collector.getLastErrorMessage().isEmpty()) {
            AnuLogUtil.e(TAG, MessageUtils.startBuilder("DFX factory can NOT create collector, factory error: ").append(dfxFactory.getLastErrorMessage()).append(" collector error: ").append(collector !=null ? collector.getLastErrorMessage():"").toString());
        } else {
            // Clears any earlier collection before the frame rate and constraints are set.
            collector.resetCollection();
            // The target frame rate comes from DfxCloudAnalyzer.getFrequency(); a refusal here
            // aborts construction.
            if (!collector.setTargetFPS(DfxCloudAnalyzer.getFrequency())) {
                AnuLogUtil.e(TAG, MessageUtils.startBuilder("DFX collector can NOT set fps to: ").append(DfxCloudAnalyzer.getFrequency()).toString());
                anuraError = AnuraError.ERROR;
            } else {
                // Startup constraints are set first, then the runtime settings from the
                // configuration string, and the collector state is captured last.
                anuraError = validateStartupConfiguration();
                if (anuraError == AnuraError.OK) {
                    applyRuntimeConfig();
                    collectorState = collector.getState();
                    anuraError = AnuraError.OK;
                }
            }
        }
        // Every failed step ends in this exception, so construction never returns without a
        // configured collector.
        if (anuraError != AnuraError.OK) {
            throw new IllegalStateException("DFX collector can not be initialized!");
        }
    }

    /**
     * Runs on the handler via resetState; clears only the frame counter and calibration fields,
     * not the collector.
     */
    private void doResetState() {
        resetProcessingState();
    }

    /**
     * Runs on the handler via stopCollect: stops and resets the collector, then re-enables the
     * back-light constraint when CHECK_BACK_LIGHT is true, undoing the disable done in
     * applyPayloadAndStart.
     */
    private void restartCollector() {
        collector.stopCollection();
        collector.resetCollection();
        Boolean checkBackLight = configuration.getRuntimeParameterBoolean(DfxPipeConfiguration.RuntimeKey.CHECK_BACK_LIGHT);
        if (checkBackLight) {
            collector.enableConstraint("checkBackLight");
        }
        collectorState = collector.getState();
        AnuLogUtil.e(TAG, "Dfx collector state reset!");
    }

    /**
     * Shared by doResetState, close and stopSession; afterwards the next calibrating frame
     * restarts the timer and the clip history from scratch.
     */
    private void resetProcessingState() {
        this.frameCount = 0;
        this.calibrationState = DfxPipe.ExpoCalibrationState.UNKNOWN;
        this.calibrationStartMs = -1;
        this.clippedRed = false;
        this.clippedGreen = false;
        this.clippedBlue = false;
    }

    /**
     * Frames reach the collector only while the session is active, the collector is neither in
     * Error nor Completed, the image is non-empty and at least one face is present; otherwise the
     * frame passes on unchanged. In order it creates a DFX frame, defines regions, checks
     * constraints, extracts channels, runs calibration, notifies listeners and, when a chunk is
     * ready under Good constraints, dispatches its payload.
     */
    @Override
    public void onFrame(AnuraVideoFrame frame) {
        ++frameCount;
        Boolean needsDispatch = true;
        if(getState() == SessionState.SESSION_ACTIVE) {
            AnuraError anuraError = AnuraError.OK;
            if (collectorState == Collector.CollectorState.Error
                    || collectorState == Collector.CollectorState.Completed) {
                // Logged only every 30th frame to keep the skip message from flooding the log.
                if (frameCount % 30 == 0) {
                    AnuLogUtil.w(TAG, MessageUtils.startBuilder("Collector state is: ").append(collectorState).append(" don't need to process").toString());
                }
                anuraError = AnuraError.OK;
            } else {
                if (frame.getCvImage() == null || frame.getCvImage().empty()) {
                    AnuLogUtil.w(TAG, "frame.getCvImage() == null || frame.getCvImage().empty()");
                    anuraError = AnuraError.OK;
                } else {
                    long perf_startMillis = SystemClock.uptimeMillis();
                    // Frames without faces skip the collector but still count as OK, so they are
                    // dispatched downstream.
                    if (frame.getFaces().isEmpty()) {
                        anuraError = AnuraError.OK;
                        if (frameCount % 10 == 0)
                            AnuLogUtil.w(TAG, "Frame doesn't contain faces, don't need to process.");
                    } else {
                        VideoFrame dfx_frame = new VideoFrame();
                        // frames without a known format are treated as BGR
                        if (frame.getVideoFormat() == null || frame.getVideoFormat().getColorFormat() == ai.dordevik.anurasdk.core.VideoFormat.ColorFormat.BGRA) {
                            dfx_frame.channelOrder = VideoFrame.ChannelOrder.BGR;
                        } else if (frame.getVideoFormat().getColorFormat() == ai.dordevik.anurasdk.core.VideoFormat.ColorFormat.RGBA) {
                            dfx_frame.channelOrder = VideoFrame.ChannelOrder.RGB;
                        }
                        dfx_frame.image = frame.getCvImage();
                        dfx_frame.timestamp_ns = frame.getTimestamp();
                        // The frame number is the pipe's own counter, so it restarts from 1 after
                        // any processing-state reset.
                        dfx_frame.number = frameCount;

                        // May return null; the check below turns that into an error for this
                        // frame.
                        Frame dfxFrame = collector.createFrame(dfx_frame);

                        if (dfxFrame != null) {
                            dfxFrame.setDeviceAttribute("rotation:x", frame.rx);
                            dfxFrame.setDeviceAttribute("rotation:y", frame.ry);
                            dfxFrame.setDeviceAttribute("rotation:z", frame.rz);

                            // Every detected face is added; the map keys are not used.
                            for (Map.Entry<String, Face> entry : frame.getFaces().entrySet()) {
                                dfxFrame.addFace(entry.getValue());
                            }
                        }

                        if (dfxFrame == null) {
                            AnuLogUtil.e(TAG, "DFX collector can not create frame");
                            anuraError = AnuraError.ERROR;
                        } else {
                            // defineRegions, extractChannels and the chunk test below all rely on
                            // collectorState being refreshed from each call's return value.
                            collectorState = collector.defineRegions(dfxFrame);

                            if (collectorState == Collector.CollectorState.Error) {
                                AnuLogUtil.e(TAG, "DFX collector defines regions on error!");
                                anuraError = AnuraError.ERROR;
                            } else {
                                // Listeners get the overall status and the per-constraint map on
                                // every frame that gets this far, whatever the status.
                                ConstraintResult constraintsResult = collector.checkConstraints(dfxFrame);
                                dispatcher.onConstraintReceived(constraintsResult.status, constraintsResult.constraints);
                                this.lastConstraintResult = constraintsResult;

                                anuraError = AnuraError.OK;
                                if (anuraError != AnuraError.OK) {
                                    AnuLogUtil.e(TAG, "DFX collector check constraints on error!");
                                } else {
                                    collectorState = collector.extractChannels(dfxFrame);
                                    if (collectorState == Collector.CollectorState.Error) {
                                        AnuLogUtil.e(TAG, "DFX collector extracts channels on error!");
                                        anuraError = AnuraError.ERROR;
                                    }
                                }
                            }

                            // Calibration runs only after a successful extraction and while
                            // ENABLE_EXPOSURE_CALIBRATION is on.
                            if (anuraError == AnuraError.OK && configuration.getRuntimeParameterBoolean(DfxPipeConfiguration.RuntimeKey.ENABLE_EXPOSURE_CALIBRATION)) {
                                if (this.calibrationState != DfxPipe.ExpoCalibrationState.GOOD && this.calibrationState != DfxPipe.ExpoCalibrationState.ERROR) {
                                    long ms = System.currentTimeMillis();
                                    if (calibrationStartMs < 0) {
                                        calibrationStartMs = ms;
                                    }

                                    // Elapsed time is measured from calibrationStartMs; with the
                                    // default 5000 ms, a start at 1000 and a frame at 6001 give
                                    // 5001, which exceeds the limit and sets ERROR with neutral
                                    // factors of 1.0.
                                    boolean exceedExtraPeriod = !(((float) (ms - calibrationStartMs)) <= this.exposureCalibrationDurationMs);
                                    if (exceedExtraPeriod) {
                                        AnuLogUtil.d(TAG, MessageUtils.startBuilder("Calibration duration exceed: ").append(exposureCalibrationDurationMs).toString());
                                        this.calibrationState = DfxPipe.ExpoCalibrationState.ERROR;
                                        dispatcher.onExposureCalibration(this.calibrationState, 1.0f, 1.0f, 1.0f, 1.0f);
                                    } else {
                                        // The over-exposure values derived from this region
                                        // histogram drive every calibration decision below; an
                                        // invalid result only reports PROCESSING with neutral
                                        // factors.
                                        Mat histogramGreen1 = dfxFrame.getRegionHistogram("slow:1", "21");
                                        DCResult r = new DcStatistics(histogramGreen1);
                                        if(!r.isValid()) {
                                            this.calibrationState = DfxPipe.ExpoCalibrationState.PROCESSING;
                                            dispatcher.onExposureCalibration(this.calibrationState, 1.0f, 1.0f, 1.0f, 1.0f);
                                        }
                                        else {
                                            float minGreenThresh = configuration.getRuntimeParameterFloat(DfxPipeConfiguration.RuntimeKey.MIN_GREEN);
                                            float maxGreenThresh = configuration.getRuntimeParameterFloat(DfxPipeConfiguration.RuntimeKey.MAX_GREEN);

                                            CalibratedFactors calibratedFactors = new CalibratedFactors();
                                            this.calibrationState = DfxPipe.ExpoCalibrationState.PROCESSING;
                                            // If any over-exposure value is NaN, all factors stay
                                            // at 1.0 and PROCESSING is still dispatched below.
                                            if (!Float.isNaN(r.getOverExpoR()) && !Float.isNaN(r.getOverExpoG()) && !Float.isNaN(r.getOverExpoB())) {
                                                // a channel counts as clipped above 3.0
                                                boolean redIsClipped = r.getOverExpoR() > 3.0f;
                                                boolean greenIsClipped = r.getOverExpoG() > 3.0f;
                                                boolean blueIsClipped = r.getOverExpoB() > 3.0f;
                                                AnuLogUtil.d(TAG, MessageUtils.startBuilder("All three channels over exposure values: ").append(r.getOverExpoR()).append("/").append(r.getOverExpoG()).append("/").append(r.getOverExpoB()).toString());
                                                // All channels clipped: exposure is lowered by 4%
                                                // and every channel is marked as clipped.
                                                if (redIsClipped && greenIsClipped && blueIsClipped) {
                                                    this.clippedBlue = true;
                                                    this.clippedGreen = true;
                                                    this.clippedRed= true;
                                                    calibratedFactors.exposureFactor = 0.96f;
                                                    AnuLogUtil.d(TAG, "All three channels are clipped, with factor: "+calibratedFactors);
                                                }
                                                else if (!redIsClipped && !greenIsClipped && !blueIsClipped) {
                                                    // GOOD is reached only when no channel clips now and
                                                    // every channel has clipped on some earlier frame;
                                                    // otherwise exposure is raised by 4% to keep
                                                    // searching upward.
                                                    if(this.clippedRed && this.clippedGreen &&this.clippedBlue){
                                                        this.calibrationState = DfxPipe.ExpoCalibrationState.GOOD;
                                                    }
                                                    else {
                                                        calibratedFactors.exposureFactor = 1.04f;
                                                        AnuLogUtil.d(TAG,"All three channels are not clipped: "+calibratedFactors);
                                                    }
                                                }
                                                else {
                                                    // Mixed clipping adjusts per-channel gains instead
                                                    // of exposure; for example, red clipped with green
                                                    // and blue never clipped gives gains 0.92, 1.08 and
                                                    // 1.08.
                                                    calibratedFactors.redGain = calibrationFactor(redIsClipped, this.clippedRed, 0.08f);
                                                    if (redIsClipped) {
                                                        this.clippedRed = redIsClipped;
                                                    }
                                                    calibratedFactors.greenGain = calibrationFactor(greenIsClipped, this.clippedGreen, 0.08f);
                                                    if (greenIsClipped) {
                                                        this.clippedGreen = greenIsClipped;
                                                    }
                                                    calibratedFactors.blueGain = calibrationFactor(blueIsClipped, this.clippedBlue, 0.08f);
                                                    if (blueIsClipped) {
                                                        this.clippedBlue = blueIsClipped;
                                                    }
                                                    AnuLogUtil.d(TAG,"Not all three channels are clipped, with factor: "+calibratedFactors);
                                                }
                                            }

                                            // Sent once per calibrating frame; on GOOD the factors
                                            // stay at the neutral 1.0.
                                            dispatcher.onExposureCalibration(this.calibrationState, calibratedFactors.exposureFactor, calibratedFactors.redGain, calibratedFactors.greenGain, calibratedFactors.blueGain);
                                        }

                                    }
                                }
                            } else {
                                // Reached when calibration is disabled or this frame failed; GOOD
                                // with neutral factors is reported but calibrationState is left as
                                // is, so the callback repeats on each such frame while it stays
                                // UNKNOWN or PROCESSING.
                                if (calibrationState == DfxPipe.ExpoCalibrationState.UNKNOWN || calibrationState == DfxPipe.ExpoCalibrationState.PROCESSING) {
                                    dispatcher.onExposureCalibration(DfxPipe.ExpoCalibrationState.GOOD, 1.0f, 1.0f, 1.0f, 1.0f);
                                }
                            }
                            // Listeners must not keep dfxFrame past this callback, because it is
                            // closed at the end of this block.
                            dispatcher.onFrameReceived(dfxFrame);
                            // A chunk is fetched only when this frame succeeded, the collector
                            // reports ChunkReady or Completed, and the latest constraint status is
                            // Good; a null chunk only logs a warning and is not an error.
                            if (anuraError == AnuraError.OK && (collectorState == Collector.CollectorState.ChunkReady ||
                                    collectorState == Collector.CollectorState.Completed) && lastConstraintResult != null &&
                                    lastConstraintResult.status == ConstraintResult.ConstraintStatus.Good) {
                                long start = System.currentTimeMillis();
                                ChunkData chunkData = collector.getChunkData();
                                if (chunkData == null) {
                                    AnuLogUtil.w(TAG, "DFX collector get chunk data returns null!");
                                    anuraError = AnuraError.OK;
                                } else {
                                    ChunkPayload chunk = chunkData.getChunkPayload();
                                    dispatcher.onChunkPayloadReceived(chunk, collector);
                                }
                                AnuLogUtil.d(TAG, MessageUtils.startBuilder("handleChunkData time: ").append(System.currentTimeMillis() - start).toString());
                            }
                            if (frameCount % 30 == 0) {
                                AnuLogUtil.d(TAG, MessageUtils.startBuilder("DFX pipe process time: ").append((SystemClock.uptimeMillis() - perf_startMillis)).toString());
                            }
                            dfxFrame.close();
                        }
                    }
                }
            }

            // on error the frame is not passed further down the pipe
            if(anuraError != AnuraError.OK) {
                AnuLogUtil.w(TAG,"Process frame on error, no more propaganda");
                needsDispatch = false;
            }

        }
        // Reached for inactive sessions and for every non-error outcome, so the frame still flows
        // to the next stage.
        if (needsDispatch) {
            dispatchFrame(frame);
        }

    }

    @Override
    public void startSession(String sessionId) {
        super.startSession(sessionId);
    }

    /**
     * Runs directly on the caller rather than through the handler; afterwards the collector is
     * null, so the collect and config methods return ERROR.
     */
    @Override
    public void close() {
        resetProcessingState();
        if(collector!= null) {
            collector.close();
            collector = null;
        }
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Posts the reset to the handler and returns at once.
     */
    @Override
    public void resetState() {
        handler.post(this::doResetState);
    }

    /**
     * Returns OK as soon as the task is posted; a problem inside applyPayloadAndStart, such as the
     * collector failing to start, is not reported back here.
     */
    @Override
    public AnuraError startCollect(Map<String, String> payload) {
        if(collector == null) {
            AnuLogUtil.e(TAG, "Can not start collecting without collector");
            return AnuraError.ERROR;
        }
        handler.post(() -> applyPayloadAndStart(payload));
        return AnuraError.OK;
    }

    /**
     * Stopping is done as a restart of the collector, which leaves it stopped and reset; OK only
     * means the task was posted.
     */
    @Override
    public AnuraError stopCollect() {
        if(collector == null) {
            AnuLogUtil.e(TAG, "Can not stop collecting collector may be closed");
            return AnuraError.ERROR;
        }
        handler.post(this::restartCollector);
        return AnuraError.OK;
    }

    /**
     * Re-applies every runtime key on the handler; MIN_GREEN, MAX_GREEN and
     * ENABLE_EXPOSURE_CALIBRATION need no reapplying because onFrame reads them from the
     * configuration on each frame.
     */
    @Override
    public AnuraError updateRuntimeConfig() {
        if(collector == null) {
            AnuLogUtil.e(TAG, "Can not set constraints without collector");
            return AnuraError.ERROR;
        }
        handler.post(this::applyRuntimeConfig);
        return AnuraError.OK;
    }

    /**
     * Calibration and frame numbering start over once the base class has stopped the session.
     */
    @Override
    public void stopSession(String sessionId, boolean removeIfNoActive) {
        super.stopSession(sessionId, removeIfNoActive);
        resetProcessingState();
    }

    /**
     * Each payload entry is set as a collector property before startCollection, whose returned
     * state becomes collectorState; the back-light constraint is then disabled for the collection
     * run.
     */
    private void applyPayloadAndStart(Map<String, String> payload) {
        for(Map.Entry<String, String> entry: payload.entrySet()) {
            AnuLogUtil.d(TAG, MessageUtils.startBuilder("Payload properties: ").append(entry.getKey()).append("-").append(entry.getValue()).toString());
            collector.setProperty(entry.getKey(), entry.getValue());
        }
        collectorState = collector.startCollection();
        collector.disableConstraint("checkBackLight");
    }

    private AnuraError validateStartupConfiguration() {
        AnuraError anuraError = AnuraError.OK;
        AnuLogUtil.d(TAG, "handleStartUpConfiguration");
        // The non-short-circuit | makes both setters run even when the first one fails; either
        // failure yields ERROR.
        if(!collector.setConstraintsConfig("chunkMovementThresh_pct", "25") | !collector.setConstraintsConfig("chunkDuration_s", "30")) {
            AnuLogUtil.e(TAG, "DFX collector set startup constraint on error!");
            anuraError = AnuraError.ERROR;
        }
        return anuraError;
    }

    /**
     * Unknown names and the calibration-only keys are skipped; the duration key updates the local
     * timeout, chunk count and chunk duration use dedicated setters, the check flags are sent as
     * "1" or "0", and any other key is sent as its string value under the name from
     * constraintNameOf. A failed setter only logs a warning and the loop goes on.
     */
    private void applyRuntimeConfig() {
        for(String paramName: configuration.getRuntimeConfigs().keySet()) {
            DfxPipeConfiguration.RuntimeKey key = configuration.nullableRuntimeValueOf(paramName);
            if (key == null || key == DfxPipeConfiguration.RuntimeKey.MIN_GREEN ||
                    key == DfxPipeConfiguration.RuntimeKey.MAX_GREEN ||
                    key == DfxPipeConfiguration.RuntimeKey.ENABLE_EXPOSURE_CALIBRATION) {
                continue;
            }
            if(key == DfxPipeConfiguration.RuntimeKey.EXPOSURE_CALIBRATION_DURATION_MS) {
                // Takes effect at the next elapsed-time comparison in onFrame, even in the middle
                // of a calibration.
                exposureCalibrationDurationMs = configuration.getRuntimeParameterLong(key);
                continue;
            }
            else if(key == DfxPipeConfiguration.RuntimeKey.TOTAL_NUMBER_CHUNKS) {
                long value = configuration.getRuntimeParameterLong(key);
                if(!collector.setNumberChunks(value)) {
                    AnuLogUtil.w(TAG, "collector set number chunks failed");
                }
                else {
                    AnuLogUtil.d(TAG, "collector set " + paramName + " with value: " + value);
                }
                continue;
            }
            else if(key == DfxPipeConfiguration.RuntimeKey.DURATION_PER_CHUNK) {
                float value = configuration.getRuntimeParameterFloat(key);
                if(!collector.setChunkDurationSeconds(value)) {
                    AnuLogUtil.w(TAG, "collector set chunk duration failed");
                }
                else {
                    AnuLogUtil.d(TAG, "collector set " + paramName + " with value: " + value);
                }
                continue;
            }
            if(key == DfxPipeConfiguration.RuntimeKey.CHECK_MINIMUM_FRAME_RATE || key == DfxPipeConfiguration.RuntimeKey.CHECK_FACE_CENTERED ||
                    key == DfxPipeConfiguration.RuntimeKey.CHECK_FACE_DISTANCE || key == DfxPipeConfiguration.RuntimeKey.CHECK_FACE_DIRECTION ||
                    key == DfxPipeConfiguration.RuntimeKey.CHECK_LIGHTING || key == DfxPipeConfiguration.RuntimeKey.CHECK_FACE_MOVEMENT ||
                    key == DfxPipeConfiguration.RuntimeKey.CHECK_BACK_LIGHT || key == DfxPipeConfiguration.RuntimeKey.CHECK_CAMERA_MOVEMENT ||
                    key == DfxPipeConfiguration.RuntimeKey.CHECK_EYEBROW_MOVEMENT) {
                boolean value = configuration.getRuntimeParameterBoolean(key);
                if(!collector.setConstraintsConfig(constraintNameOf(key), value ? "1" : "0")) {
                    AnuLogUtil.w(TAG, "collector set constraints failed: " + key);
                }
                else {
                    AnuLogUtil.d(TAG, "collector set " + paramName + " with value: " + value);
                }
                continue;
            }
            String value = configuration.getRuntimeParameterString(key);
            if(!collector.setConstraintsConfig(constraintNameOf(key), value)) {
                AnuLogUtil.w(TAG, "collector set constraints failed: " + key);
            }
            else {
                AnuLogUtil.d(TAG, "collector set " + paramName + " with value: " + value);
            }
        }
    }

    // maps a runtime key, by its ordinal, to the collector's constraint name
    private String constraintNameOf(DfxPipeConfiguration.RuntimeKey key) {
        // The cases depend on the declaration order of the RuntimeKey constants, so reordering
        // that enum changes which constraint each key sets; ordinals 18, 19 and any above 28
        // return null.
        switch (key.ordinal()) {
            case 0: return "boxCenterX_pct";
            case 1: return "boxCenterY_pct";
            case 2: return "boxWidth_pct";
            case 3: return "boxHeight_pct";
            case 4: return "minimumFps";
            case 5: return "threshDark";
            case 6: return "threshBright";
            case 7: return "backLightThresh";
            case 8: return "backLightSearchMult";
            case 9: return "backLightMaxPixels_pct";
            case 10: return "maxFaceRotLR_deg";
            case 11: return "maxFaceRotUD_deg";
            case 12: return "minInterPupilDist_px";
            case 13: return "maxMovement_mm";
            case 14: return "movementWindow_ms";
            case 15: return "maxEyebrowMovement_mm";
            case 16: return "cameraRot_chunkThresh";
            case 17: return "cameraRot_windowThresh";
            case 20: return "checkMinFps";
            case 21: return "checkCentered";
            case 22: return "checkDistance";
            case 23: return "checkFaceDirection";
            case 24: return "checkLighting";
            case 25: return "checkMovement";
            case 26: return "checkBackLight";
            case 27: return "checkCameraMovement";
            case 28: return "checkEyebrowMovement";
            default:
                return null;
        }
    }

    /**
     * Returns 1 - step when clipped now, 1 + step when never clipped, and 1.0 when it clipped
     * before but not now; with step 0.08 that gives 0.92, 1.08 or 1.0.
     */
    private float calibrationFactor(boolean isClipped, boolean wasClipped, float step){
        float factor = 1.0f;
        if (isClipped){
            factor = 1.0f - step;
        } else if (!wasClipped){
            factor = 1.0f + step;
        }
       return  factor;
    }

    /**
     * Holds one frame's calibration output; each field starts at the neutral 1.0 and only the
     * branches in onFrame change it.
     */
    private class CalibratedFactors {
        float exposureFactor = 1.0f;
        float redGain = 1.0f;
        float greenGain = 1.0f;
        float blueGain = 1.0f;

        @Override
        public String toString() {
            return MessageUtils.startBuilder("CalibratedFactors{exposure=").append(exposureFactor)
                    .append(", redGain=").append(redGain)
                    .append(", greenGain=").append(greenGain)
                    .append(", blueGain=").append(blueGain)
                    .append('}').toString();
        }
    }
}

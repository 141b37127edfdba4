package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.camera.CameraAdapter;
import ai.dordevik.anurasdk.config.CameraConfiguration;
import ai.dordevik.anurasdk.config.Configuration;
import ai.dordevik.anurasdk.config.DfxPipeConfiguration;
import ai.dordevik.anurasdk.core.AnalyzerResult;
import ai.dordevik.anurasdk.core.CloudAnalyzer;
import ai.dordevik.anurasdk.core.CloudAnalyzerListener;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.DfxPipe;
import ai.dordevik.anurasdk.core.FaceTrackerPipeListener;
import ai.dordevik.anurasdk.core.MeasurementPipeline;
import ai.dordevik.anurasdk.core.MeasurementPipelineListener;
import ai.dordevik.anurasdk.core.RenderingVideoSink;
import ai.dordevik.anurasdk.core.RenderingVideoSinkListener;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.core.VideoPipe;
import ai.dordevik.anurasdk.core.VideoSignalAnalysisListener;
import ai.dordevik.anurasdk.core.VideoSource;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.face.FaceTrackerAdapter;
import ai.dordevik.anurasdk.network.DeepFXClient;
import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.render.Render;
import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.anurasdk.utils.DCResult;
import ai.dordevik.anurasdk.utils.Helpers;
import ai.dordevik.dfx.ChunkPayload;
import ai.dordevik.dfx.Collector;
import ai.dordevik.dfx.ConstraintResult;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Concrete MeasurementPipeline. It is an abstraction layer and measurement pipe container
 */
public class MeasurementPipe implements MeasurementPipeline, FrameAwareListener, VideoSignalAnalysisListener, CloudAnalyzerListener,
        FaceTrackerPipeListener, RenderingVideoSinkListener {


    /** Internal states of measurement on the app */
    private enum MeasurementState {
        /** Unknown state of measurement */
        UNKNOWN,
        /** Idle state of measurement */
        IDLE,
        /** Calibration state of measurement */
        CALIBRATING,
        /** Prepared state of measurement */
        PREPARED,
        /** Measurement state */
        MEASURING,
        /** Analyzing state of measurement */
        ANALYZING,
        /** DONE state of measurement */
        DONE
    }

    /**
     * Tag used by every AnuLogUtil call in this class except the calibration messages, which log
     * under "dfx".
     */
    private static final String TAG = "MeasurementPipe";


    /** Current state of measurement on the app */
    private MeasurementState state = MeasurementState.UNKNOWN;
    /** Start time of current measurement */
    private long measurementStartTime = 0L;
    /** Flag to know if last chunk (analyzable data) has been received (i.e. true: received, false: not received) */
    private boolean lastChunkReceived = false;
    /** Frame number at the start of current calibration */
    private long calibrationStartTime = -1;
    /** Current calibration frame count */
    private long calibrationFrameCount = 0;
    /** Measurement duration in s */
    private int measurementDuration;
    /** Video format of camera frames */
    private VideoFormat videoFormat;
    /** Instance of MeasurementPipeLineListener needed for callbacks */
    private MeasurementPipelineListener listener;
    /** <i>Core</i> instance */
    private Core core;
    /** Configuration of used camera adapter */
    private CameraConfiguration cameraConfiguration;
    /** List of Chunk Payloads */
    private List<ChunkPayload> chunkPayloads;
    /** Main Handler reference for UI thread */
    private Handler mainHandler;

    /** Camera adapter */
    private CameraAdapter cameraAdapter;
    /** Analyzer for cloud calculations */
    private CloudAnalyzer cloudAnalyzer;
    /** Source for preprocessing pipeline */
    private VideoSource cameraSource;
    /** Pipe for preprocessing */
    private VideoPipe preprocessPipe;
    /** Pipe for face tracking */
    private VideoPipe faceTrackerPipe;
    /** Pipe for rendering results / VideoFrames */
    private RenderingVideoSink renderingSink;
    /** DFX Pipe instance */
    private DfxPipe dfxPipe;
    /** Pipe for signal analysis */
    private VideoPipe analysisPipe;


    /**
     * Constructor for measurement processor
     * @param core core instance
     * @param measurementDuration duration of measurement in seconds
     * @param videoFormat video format of camera output
     * @param dfxFactoryName name of the dfx (Deep FX) factory
     * @param render renderer used by the rendering sink
     * @param parameters camera configuration
     * @param faceTrackingAdapter face tracking adapter
     * @param listener listener for internal callbacks
     */
    public MeasurementPipe(Core core, int measurementDuration, VideoFormat videoFormat, String dfxFactoryName, Render render, CameraConfiguration parameters, FaceTrackerAdapter faceTrackingAdapter, MeasurementPipelineListener listener) {

        this.measurementDuration = measurementDuration;
        this.videoFormat = videoFormat;
        this.listener = listener;
        this.core = core;
        cameraConfiguration = parameters;
        chunkPayloads = new ArrayList<>();
        // All listener callbacks and state-changing handlers are posted to this main-looper
        // handler, so they run one at a time on the main thread.
        mainHandler = new Handler(core.getContext().getMainLooper());

        // create all blocks of the measurement
        cameraAdapter = CameraAdapter.createAndroidCamera2Adapter(parameters, core, null);
        // The cloud analyzer must exist before the DFX pipe, which receives it at creation.
        cloudAnalyzer = CloudAnalyzer.createCloudAnalyzer(core, DeepFXClient.getInstance(), this);

        cameraSource = VideoSource.createCameraSource("CameraSource", core, videoFormat, cameraAdapter);
        preprocessPipe = VideoPipe.createPreprocessPipe("PreprocessPipe", core, videoFormat);
        faceTrackerPipe = VideoPipe.createFaceTrackerPipe("FaceTrackerPipe", core, videoFormat, faceTrackingAdapter, this);
        // The rendering sink must exist before the DFX pipe, which receives it at creation.
        renderingSink = RenderingVideoSink.createRenderingVideoSink("RenderingSink", core, videoFormat, render, this);

        // This startup configuration reaches the DFX pipe only as a JSON string.
        Configuration<DfxPipeConfiguration.StartupKey, DfxPipeConfiguration.RuntimeKey> config =
                new DfxPipeConfiguration(core.getContext(),  null);

        dfxPipe = DfxPipe.createDfxPipe("DfxPipe", core, videoFormat, core.createDFXFactory(dfxFactoryName, "discrete"),
                config.toJSONObject().toString(), cloudAnalyzer, this, renderingSink);

        // The chunk count is the duration divided by 5 and truncated. For example, 30 s gives 6
        // chunks, 32 s gives 6 (6.4 truncated), and anything under 5 s gives 0.
        long number_chunks = (long)((float)measurementDuration / 5.0f);
        dfxPipe.getConfiguration().setRuntimeParameter(DfxPipeConfiguration.RuntimeKey.TOTAL_NUMBER_CHUNKS, number_chunks);

        // calibration parameters from camera configuration
        dfxPipe.getConfiguration().setRuntimeParameter(DfxPipeConfiguration.RuntimeKey.ENABLE_EXPOSURE_CALIBRATION,
                cameraConfiguration.getRuntimeParameter(CameraConfiguration.RuntimeKey.ENABLE_CALIBRATION));
        // The green limits are copied only here; setCameraConfiguration does not copy them again.
        dfxPipe.getConfiguration().setRuntimeParameter(DfxPipeConfiguration.RuntimeKey.MIN_GREEN,
                cameraConfiguration.getRuntimeParameter(CameraConfiguration.RuntimeKey.MIN_GREEN));
        ((Configuration) dfxPipe.getConfiguration()).setRuntimeParameter(CameraConfiguration.RuntimeKey.MAX_GREEN,
                cameraConfiguration.getRuntimeParameter(CameraConfiguration.RuntimeKey.MAX_GREEN));
        // Called after all the runtime setters above, so the pipe gets the chunk count and
        // calibration settings together.
        dfxPipe.updateRuntimeConfig();

        // No pipe is connected here. The chain is linked only by prepare(true).
        analysisPipe = VideoPipe.createVideoSignalAnalysisPipe("AnalysisPipe", core, videoFormat, this);
    }


    /**
     * Finalizer for this processor (closes all components on the measurement
     * pipe)
     */
    @Override
    public void close() {
        // Closes run in order. The first Throwable is rethrown unchecked, and the components after
        // it stay open.
        try {
            core.close();
            cameraSource.close();
            preprocessPipe.close();
            analysisPipe.close();
            faceTrackerPipe.close();
            dfxPipe.close();
            renderingSink.close();
        } catch (Throwable thrown) {
            // sneakyThrow never returns. The throw only satisfies the compiler, and the original
            // Throwable propagates unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Forwards event to listener that we are using an Anura App
     */
    private void notifyAnuraApp() {
        listener.onAnuraMeasurement();
    }

    /**
     * Stores a received chunk payload and tracks whether it is the last one
     * @param payload chunk payload
     * @param collector collector instance
     */
    @Override
    public void onChunkPayloadReceived(ChunkPayload payload, Collector collector) {
        assert chunkPayloads.size() <= payload.numberChunks;
        // Payloads are stored in arrival order, and handleResult looks them up by result index.
        // Position in this list must therefore match the result index.
        chunkPayloads.add(payload);
        // Chunk numbers are zero-based. With numberChunks 6, this becomes true at chunk 5, which
        // lets handleFrameRate move to ANALYZING.
        lastChunkReceived = payload.chunkNumber >= payload.numberChunks - 1;

    }

    /**
     * Forwards event to listener that we have received a constraint, but only for actual/valid constraints.
     * This method also handles the callbacks on the main UI thread.
     * @param status status of constraint (whether positive or negative)
     * @param constraintCodes map of constraint string result codes representing actual reason of constraint
     */
    @Override
    public void onConstraintReceived(ConstraintResult.ConstraintStatus status, Map<String, ConstraintResult.ConstraintStatus> constraintCodes) {
        // Stays false for an empty map. The loop breaks on the first key with a known reason, so
        // one known reason is enough to mark the constraint as actual.
        boolean isActualConstraint = false;
        for(Map.Entry<String, ConstraintResult.ConstraintStatus> entry: constraintCodes.entrySet()) {
            // check if there is an actual reason (error) / an actual purpose, else skip
            ConstraintResult.ConstraintReason reasonCode = ConstraintResult.getConstraintReasonFromString(entry.getKey());
            isActualConstraint = (reasonCode != ConstraintResult.ConstraintReason.UNKNOWN);

            if (isActualConstraint) {
                break;
            }
        }

        // case 1: negative constraint signal without a known reason is discarded
        // case 2: any other constraint signal is propagated to the listener for UI update
        if (!isActualConstraint && status == ConstraintResult.ConstraintStatus.Error) {
            // skip case of negative constraint signal without a known reason
        } else {
            // go ahead normally
            mainHandler.post(() -> handleConstraint(status, constraintCodes));
        }
    }

    /**
     * Forwards event to listener when error occurs. The actual callback runs on the main UI thread.
     * @param error error object
     */
    @Override
    public void onError(AnuraError error) {
        // Posted rather than called, so the listener sees the error after any callbacks already
        // queued on the main thread.
        mainHandler.post(() -> handleError(error));
    }

    /**
     * Forwards exposure calibration events to the handler on the main UI thread, which
     * calibrates the camera (exposure duration, ISO, AE compensation and white balance).
     * @param calibrationState current calibration state
     * @param iso exposure calibration factor
     * @param avgSensorRed correction factor for the red gain
     * @param avgSensorGreen correction factor for the green gains
     * @param avgSensorBlue correction factor for the blue gain
     */
    @Override
    public void onExposureCalibration(DfxPipe.ExpoCalibrationState calibrationState, float iso, float avgSensorRed, float avgSensorGreen, float avgSensorBlue) {
        // The calibration values are captured now but applied later on the main thread, where the
        // state check happens.
        mainHandler.post(() -> handleExposureCalibration(calibrationState, iso, avgSensorRed, avgSensorGreen, avgSensorBlue));
    }

    /**
     * Forwards the finish analyzing event to the measurement pipe listener on the main UI thread.
     */
    @Override
    public void onFinishAnalyzing() {
        // Posted so the listener always gets this event on the main thread.
        mainHandler.post(this::notifyFinishAnalyzing);
    }

    /**
     * Forwards event to measurement pipe listener when a frame rate is received. This method also
     * handles the actual callback on the main UI thread.
     * @param frameNumber number of frames received
     * @param timeStamp time stamp of the frame
     * @param frameRate rate (fps) of the frame
     */
    @Override
    public void onFrameRateEvent(long frameNumber, float frameRate, long timeStamp) {
        // handleFrameRate takes the timestamp before the frame rate, so the arguments are
        // reordered here.
        mainHandler.post(() -> handleFrameRate(frameNumber, timeStamp, frameRate));
    }

    /**
     * Forwards event to measurement pipe listener when a histogram is received. This method also
     * handles the actual callback on the main UI thread.
     * @param red red histogram values
     * @param green green histogram values
     */
    @Override
    public void onHistogramReceived(float[] red, float[] green) {
        // Posted so the listener always gets the histogram on the main thread.
        mainHandler.post(() -> handleHistogram(red, green));
    }

    /**
     * Forwards event to measurement pipe listener when a light quality score is received. This method also
     * handles the actual callback on the main UI thread.
     * @param lightQuality light quality score
     * @param dcResult DC result to report
     */
    @Override
    public void onLightQualityScore(DCResult dcResult, float lightQuality) {
        // handleLightQuality takes the score first, so the arguments are swapped here.
        mainHandler.post(() -> handleLightQuality( lightQuality, dcResult));
    }

    /**
     * Forwards event to measurement pipe listener when no face is detected. This method also
     * handles the actual callback on the main UI thread, and also creates a constraint result
     * that gets passed to the handler.
     */
    @Override
    public void onNoFaceDetected() {
        AnuLogUtil.d(TAG, "No face detected.");
        Map<String,ConstraintResult.ConstraintStatus> constraintStatusMap = new HashMap<>();
        // A missing face is reported as an Error constraint under the "FaceNone" key. A fresh map
        // is built for each event, so the posted handler is its only user.
        constraintStatusMap.put("FaceNone", ConstraintResult.ConstraintStatus.Error);
        mainHandler.post(() -> handleNoFaceConstraint(constraintStatusMap));
    }

    /**
     * Forwards event to measurement pipe listener when a result is emitted by the
     * cloudAnalyzer. This method also
     * handles the actual callback on the main UI thread.
     * @param analyzerResult result returned by cloudAnalyzer
     */
    @Override
    public void onResult(AnalyzerResult analyzerResult) {
        // Posted so that result handling and its state changes run on the main thread.
        mainHandler.post(() -> handleResult(analyzerResult));
    }

    /**
     * Prepares the pipeline without reconnecting components.
     */
    @Override
    public AnuraError prepare() {
        AnuLogUtil.d(TAG, "pepare without reconnecting components");
        // Only sets IDLE. Connections and the camera source are left as they are.
        state = MeasurementState.IDLE;
        return AnuraError.OK;
    }

    /**
     * Setter method for the camera configuration
     * @param cameraConfiguration camera configuration
     */
    @Override
    public void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
        // prepare(true) builds the next camera adapter from this field. Only the
        // calibration-enable flag is pushed to the DFX pipe right away.
        this.cameraConfiguration = cameraConfiguration;
        // calibration parameters from camera configuration
        dfxPipe.getConfiguration().setRuntimeParameter(DfxPipeConfiguration.RuntimeKey.ENABLE_EXPOSURE_CALIBRATION,
                this.cameraConfiguration.getRuntimeParameter(CameraConfiguration.RuntimeKey.ENABLE_CALIBRATION));
        dfxPipe.updateRuntimeConfig();
    }

    /**
     * Setter method for the Listener
     * @param listener pipeline listener instance
     */
    @Override
    public void setListener(MeasurementPipelineListener listener) {
        // Later callbacks go to the new listener, including ones already posted but not yet run.
        this.listener = listener;
    }

    /**
     * Starts collecting and analyzing, and notifies the measurement pipe listener on the main UI thread.
     *
     * @param measurementParameters measurement parameters or constraints as strings
     * @param streamId id of the stream (passed to the cloudAnalyzer)
     * @param token token passed to the cloudAnalyzer
     * @return OK if successfully started, ERROR otherwise
     */
    @Override
    public AnuraError startMeasurement(Map<String, String> measurementParameters, String streamId, String token) {

        // PREPARED is set only when exposure calibration finishes in handleExposureCalibration.
        if (state != MeasurementState.PREPARED) {
            AnuLogUtil.e(TAG, MessageUtils.startBuilder("Can not start measurement in wrong state: ").append(state).toString());
            return AnuraError.ERROR;
        }

        // Collection starts before analysis. A failure in either returns ERROR and leaves the
        // state at PREPARED.
        if (dfxPipe.startCollect(measurementParameters) != AnuraError.OK) {
            AnuLogUtil.e(TAG, "Can not start measurement because failed on starting collecting");
            return AnuraError.ERROR;
        }

        if (cloudAnalyzer.startAnalyzing(streamId, token) != AnuraError.OK) {
            AnuLogUtil.e(TAG, "Can not start measurement because failed on starting analyzing");
            return AnuraError.ERROR;
        }
        // Zero means "not yet set". The first frame-rate event in MEASURING stores its timestamp
        // here.
        measurementStartTime = 0L;
        state = MeasurementState.MEASURING;
        // Cleared so that result indices of this measurement map onto its own payloads.
        chunkPayloads.clear(); // clear old chunk payloads
        // The state is already MEASURING when this returns. The listener is told later on the main
        // thread.
        mainHandler.post(this::notifyMeasurementStarted);
        return AnuraError.OK;
    }

    /**
     * Starts collecting and analyzing, and notifies the measurement pipe listener on the main UI thread.
     * This is an extended version of the startMeasurement method.
     *
     * @param measurementParameters measurement parameters or constraints as strings
     * @param streamId id of the stream (passed to the cloudAnalyzer)
     * @param token token passed to the cloudAnalyzer
     * @param host host passed to the cloudAnalyzer
     * @return OK if successfully started, ERROR otherwise
     */
    @Override
    public AnuraError startMeasurement(Map<String, String> measurementParameters, String streamId, String token, String host) {
        // Same steps and state rules as the three-argument overload, with the host passed to the
        // analyzer.
        if (state != MeasurementState.PREPARED) {
            AnuLogUtil.e(TAG, MessageUtils.startBuilder("Can not start measurement in wrong state: ").append(state).toString());
            return AnuraError.ERROR;
        }

        if (dfxPipe.startCollect(measurementParameters) != AnuraError.OK) {
            AnuLogUtil.e(TAG, "Can not start measurement because failed on starting collecting");
            return AnuraError.ERROR;
        }

        if (cloudAnalyzer.startAnalyzing(streamId, token, host) != AnuraError.OK) {
            AnuLogUtil.e(TAG, "Can not start measurement because failed on starting analyzing");
            return AnuraError.ERROR;
        }
        measurementStartTime = 0L;
        state = MeasurementState.MEASURING;
        chunkPayloads.clear(); // clear old chunk payloads
        mainHandler.post(this::notifyMeasurementStartedExtended);
        return AnuraError.OK;
    }


    /**
     * Stops collecting and analyzing, and resets the camera and measurement state.
     * @return OK when sccessfully stopping, ERROR otherwise
     */
    @Override
    public AnuraError stopMeasurement() {
        // Only a running measurement can be stopped. handleConstraint and handleNoFaceConstraint
        // call this too and ignore its result.
        if (state != MeasurementState.MEASURING) {
            AnuLogUtil.e(TAG, MessageUtils.startBuilder("Can not stop measurement in wrong state: ").append(state).toString());
            return AnuraError.ERROR;
        }

        if (dfxPipe.stopCollect() != AnuraError.OK) {
            AnuLogUtil.e(TAG, "Can not stop measurement because failed on stopping collecting");
            return AnuraError.ERROR;
        }

        if (cloudAnalyzer.stopAnalyzing() != AnuraError.OK) {
            AnuLogUtil.e(TAG, "Can not stop measurement because failed on stopping analyzing");
            return AnuraError.ERROR;
        }

        AnuLogUtil.d(TAG, "Issuing stopped callback...");
        // fromUser=true makes the listener get onMeasurementStopped synchronously. The state is
        // UNKNOWN until IDLE is posted 4000 ms later.
        resetAfterMeasurement(4000L, true); // use long timeout
        return AnuraError.OK;
    }

    /**
     * Unprepare the whole pipeline by disconnecting all the components from each other. This method
     * also closes the camera source.
     * @return OK when sccessfully stopping, ERROR otherwise
     */
    @Override
    public AnuraError unprepare() {
        // The sink is stopped first, then links are removed in chain order. The first failure
        // returns ERROR, leaving later links connected and the state unchanged.
        if (renderingSink.stop() != AnuraError.OK) {
            return AnuraError.ERROR;
        }

        if (cameraSource.disconnect(preprocessPipe) != AnuraError.OK) {
            return AnuraError.ERROR;
        }

        if (preprocessPipe.disconnect(analysisPipe) != AnuraError.OK) {
            return AnuraError.ERROR;
        }

        if (analysisPipe.disconnect(faceTrackerPipe) != AnuraError.OK) {
            return AnuraError.ERROR;
        }

        if (faceTrackerPipe.disconnect(dfxPipe) != AnuraError.OK) {
            return AnuraError.ERROR;
        }

        if (dfxPipe.disconnect(renderingSink) != AnuraError.OK) {
            return AnuraError.ERROR;
        }

        // UNKNOWN makes startMeasurement refuse until a prepare call sets IDLE again.
        state = MeasurementState.UNKNOWN;

        // A failure to close the camera is only logged, and the method still returns OK.
        try {
            cameraSource.close();
        } catch (Exception e) {
            AnuLogUtil.e(TAG, MessageUtils.startBuilder("Camera source: ").append(cameraSource.getName()).append(" can NOT be closed: ").append(e.getMessage()).toString());
        }
        return AnuraError.OK;
    }


    /**
     * Handles an analyzer result: forwards partial results and finishes the measurement on the last one
     * @param results stream analysis result
     */
    private void handleResult(AnalyzerResult results) {
        // The last result is the one whose index plus one reaches the count. For example, with 6
        // results, index 5 finishes the measurement.
        if (results.getResultIndex() + 1 >= results.getNumberOfResults()) {
            // stop analyzer and pipe
            state = MeasurementState.DONE;
            // This overwrites DONE with UNKNOWN at once, and IDLE follows on a later main-loop
            // turn. No onMeasurementStopped is sent.
            resetAfterMeasurement(0L, false);
            dfxPipe.stopCollect();
            cloudAnalyzer.stopAnalyzing();

            // Requires a stored payload at this index. With fewer payloads, get throws
            // IndexOutOfBoundsException.
            listener.onMeasurementDone(chunkPayloads.get(results.getResultIndex()), results);
        } else if (results.getResultIndex() >= 0) {
            // Negative indexes are neither reported nor used to look up a payload.
            listener.onMeasurementPartialResult(chunkPayloads.get(results.getResultIndex()), results);
        }
    }

    /**
     * Prepare the camera for measurement. When reconnecting, the components are connected as
     * CameraSource -> PreprocessPipe -> AnalysisPipe -> FaceTrackerPipe -> DfxPipe -> RenderingSink
     * @param cameraChange whether to recreate the camera and reconnect all components
     * @return OK if successfully prepared, ERROR otherwise
     */
    @Override
    public AnuraError prepare(boolean cameraChange) {

        // Only this branch rebuilds the camera from the current configuration and links the chain.
        if (cameraChange) {
            cameraAdapter = CameraAdapter.createAndroidCamera2Adapter(cameraConfiguration, core, null);

            cameraSource = VideoSource.createCameraSource("CameraSource", core, videoFormat, cameraAdapter);
            // Each link is checked in chain order. The first failure returns ERROR with the
            // earlier links still connected and the state unchanged.
            AnuraError error = cameraSource.connect(preprocessPipe);
            if (error != AnuraError.OK) {
                return AnuraError.ERROR;
            }

            error = preprocessPipe.connect(analysisPipe);
            if (error != AnuraError.OK) {
                return AnuraError.ERROR;
            }

            error = analysisPipe.connect(faceTrackerPipe);
            if (error != AnuraError.OK) {
                return AnuraError.ERROR;
            }

            error = faceTrackerPipe.connect(dfxPipe);
            if (error != AnuraError.OK) {
                return AnuraError.ERROR;
            }

            error = dfxPipe.connect(renderingSink);
            if (error != AnuraError.OK) {
                return AnuraError.ERROR;
            }

            // IDLE is set before the sink starts, and the sink's start result becomes the return
            // value.
            state = MeasurementState.IDLE;
            return renderingSink.start();
        } else {
            state = MeasurementState.IDLE;
        }
        return AnuraError.OK;
    }

    /**
     * Handler method for error
     * @param error errror to handle
     */
    private void handleError(AnuraError error) {
        AnuLogUtil.d(TAG, "Error on measurement: " + error);
        listener.onMeaurementError(error);
    }

    /**
     * Handler method to set measuremnetStartTime, calibrationFrameCount, calibrationStartTime...
     * @param frameNumber number of received frame (to be stored in calibrationFrameCount)
     * @param timeTag time stamp of this frame in nanoseconds (to be set in measurementStartTime)
     * @param frameRate frame rate
     */
    private void handleFrameRate(long frameNumber, long timeTag, float frameRate) {
        // Calibration frames are counted from the first frame seen in CALIBRATING; -1 means not
        // yet set. For example, a start at frame 120 and a current frame of 135 give 15.
        if (state == MeasurementState.CALIBRATING) {
            if (calibrationStartTime < 0) {
                calibrationStartTime = frameNumber;
            }
            calibrationFrameCount = frameNumber - calibrationStartTime;
        }
        else if (state == MeasurementState.MEASURING) {
             // The first frame after startMeasurement sets the reference time.
             if(measurementStartTime == 0L) {
                 measurementStartTime = timeTag;
             }

            // Timestamps are in nanoseconds. For example, 15e9 ns elapsed with a 30 s duration
            // gives 50. A duration of 0 gives Infinity or NaN in float arithmetic.
            float progress = (timeTag - measurementStartTime) / 1e9f * 100.0f / measurementDuration;
            // At 100 or more, progress is reported only once the last chunk has arrived. That
            // single report switches to ANALYZING, which stops further updates.
            if (progress >= 100 && lastChunkReceived) {
                state = MeasurementState.ANALYZING;
                listener.onMeasurementProgress(progress, frameRate);
            } else if (progress < 100) {
                listener.onMeasurementProgress(progress, frameRate);
            }
        }
    }


    /**
     * Constraint handler, runs on the main UI thread.
     * @param status status of contraint
     * @param constraintCodes map of contraint string result codes
     */
    private void handleConstraint(ConstraintResult.ConstraintStatus status, Map constraintCodes) {
        // Good starts calibration only from IDLE. Error while MEASURING stops the measurement. Any
        // non-Good status in PREPARED or CALIBRATING resets it. All other combinations are
        // ignored.
        if (status == ConstraintResult.ConstraintStatus.Good) {
            if (state == MeasurementState.IDLE) {
                state = MeasurementState.CALIBRATING;
                // The DFX pipe state is reset before the listener hears that preparation began.
                dfxPipe.resetState();

                listener.onMeasurementPreparing(null);
            }
        } else if (state == MeasurementState.MEASURING && status == ConstraintResult.ConstraintStatus.Error) {
            // must in measurement when getting stopped
            // notify the exception constraint
            this.stopMeasurement();
            // Sent after stopMeasurement, so the listener gets onMeasurementStopped first, and
            // still gets this if the stop failed.
            listener.onMeasurementConstraint(true, status, constraintCodes);
        } else if (state == MeasurementState.PREPARED || state == MeasurementState.CALIBRATING){
            // reset on measurement constraint
            resetAfterMeasurement(0, false);
            // A reset with no delay and no stopped callback. The state is UNKNOWN until IDLE is
            // posted.
            listener.onMeasurementConstraint(false, status, constraintCodes); // notify negative constraint
        }
    }

    /**
     * Forwards a received histogram to the listener. Runs on the main UI thread
     * @param red red histogram values
     * @param green green histogram values
     */
    private void handleHistogram(float[] red, float[] green) {
        this.listener.onHistogramReceived(red, green);
    }

    /**
     * Forwards the light parameters of the camera to the listener. THis is the handler for the main
     * UI thread.
     * @param lightQuality light quality score
     * @param dcResult DC result to report
     */
    private void handleLightQuality(float lightQuality, DCResult dcResult) {

        // A non-positive ISO contributes 0 to the score.
        int iso = cameraAdapter.getISO();
        // blend an ISO based score into the light quality score
        float sensorVal = iso > 0 ? Helpers.calculateQAS( -350f, -100f, -1f, iso) : 0f;
        // The ISO part is weighted by 0.1/0.9, about 0.111. For example, sensorVal 9 adds 1 to the
        // score.
        lightQuality = sensorVal * 0.1f / 0.9f + lightQuality;

        // Reports the upper bound of the ISO range when there is one, and the current ISO
        // otherwise.
        listener.onMeasurementLightParam(dcResult, iso, cameraAdapter.getISORange() != null ? cameraAdapter.getISORange().getUpper() : iso, cameraAdapter.getExposureDuration(), cameraAdapter.getAECompensation(), lightQuality);
    }

    /**
     * Handler on constraint (no face detected). This method also handles the actual callback on the main UI thread
     * @param measurementParameters constraint codes to report
     */
    private void handleNoFaceConstraint(Map measurementParameters) {
        // Same state rules as a non-Good constraint in handleConstraint, always reported with
        // status Error.
        if (state == MeasurementState.MEASURING) {
            this.stopMeasurement();
            listener.onMeasurementConstraint(true, ConstraintResult.ConstraintStatus.Error, measurementParameters);
        } else if (state == MeasurementState.PREPARED || state == MeasurementState.CALIBRATING){
            resetAfterMeasurement(0, false);
            listener.onMeasurementConstraint(false, ConstraintResult.ConstraintStatus.Error, measurementParameters);
        }
    }

    /**
     * Handles incoming exposure callibration messages
     * @param calibrationState current calibration state
     * @param iso exposure calibration factor
     * @param avgSensorRed correction factor for the red gain
     * @param avgSensorGreen correction factor for the green gains
     * @param avgSensorBlue correction factor for the blue gain
     */
    private void handleExposureCalibration(DfxPipe.ExpoCalibrationState calibrationState, float iso, float avgSensorRed, float avgSensorGreen, float avgSensorBlue) {
        if (state == MeasurementState.CALIBRATING) {
            // Events before 15 calibration frames are dropped, not queued. calibrationFrameCount
            // comes from handleFrameRate.
            if (calibrationFrameCount < 15L) {
                AnuLogUtil.d(TAG, MessageUtils.startBuilder("Waiting for 15 frames before calibration: ").append(calibrationFrameCount).toString());
                return;
            }
            // PROCESSING with calibration disabled falls through to the final branch and marks the
            // pipe PREPARED.
            if (calibrationState == DfxPipe.ExpoCalibrationState.PROCESSING
                    && cameraConfiguration.getRuntimeParameterBoolean(CameraConfiguration.RuntimeKey.ENABLE_CALIBRATION)) {
                AnuLogUtil.d("dfx", "Exposure calibration factor: " + iso);

                float calibrationFactor = iso;

                boolean useExpTime = cameraConfiguration.getRuntimeParameterBoolean(CameraConfiguration.RuntimeKey.USE_ISO_EXPOSURE_TIME);
                if (useExpTime) {
                    float exp = cameraAdapter.getExposureDuration();
                    // Exposure and ISO are scaled by the same factor. For example, factor 1.2
                    // turns exposure 10000000 and ISO 200 into 12000000 and 240.
                    float exposureDuration = calibrationFactor * exp;

                    float isoNew = cameraAdapter.getISO();

                    // The cast truncates toward zero, so 239.9 becomes 239.
                    int newIso = (int)(calibrationFactor * isoNew);

                    AnuLogUtil.d("dfx", "Adjusting new ISO: " + newIso + " and exposure: " + exposureDuration +
                            " currentISO: " + cameraAdapter.getISO() +
                            " currentExposureDuration: " + cameraAdapter.getExposureDuration());

                    cameraAdapter.setISOAndExposureDuration(newIso, (long)exposureDuration);
                }

                boolean useAeCompensation = cameraConfiguration.getRuntimeParameterBoolean(CameraConfiguration.RuntimeKey.USE_AE_COMPENSATION);
                // Only used when exposure time is not adjusted. Each event moves compensation one
                // step: down below 1.0, up at 1.0 or above.
                if (useAeCompensation && !useExpTime) {
                    int comp = cameraAdapter.getAECompensation();
                    if (iso < 1.0f) {
                        comp--;
                    } else {
                        comp++;
                    }
                    AnuLogUtil.d("dfx", "Adjusting new ae compensation: " + comp);
                    cameraAdapter.setAECompensation(comp);
                }

                boolean useWhiteBalance = cameraConfiguration.getRuntimeParameterBoolean(CameraConfiguration.RuntimeKey.USE_WHITE_BALANCE);
                if (useWhiteBalance) {
                    // Each channel gain is multiplied by its average factor, and both green gains
                    // use the same green factor.
                    float red = cameraAdapter.getRGBGains().getRed();
                    float greenEven = cameraAdapter.getRGBGains().getGreenEven();
                    float greenOdd = cameraAdapter.getRGBGains().getGreenOdd();
                    float blue = cameraAdapter.getRGBGains().getBlue();

                    red *= avgSensorRed;
                    greenEven *= avgSensorGreen;
                    greenOdd *= avgSensorGreen;
                    blue *= avgSensorBlue;

                    AnuLogUtil.d("dfx", "Adjusting new rgb gains: " + red + "/" + greenEven + "/" + greenOdd + "/" + blue);

                    cameraAdapter.setColorCorrectionGains(red, greenEven, greenOdd, blue);
                }
            } else if (calibrationState == DfxPipe.ExpoCalibrationState.ERROR) {
                // Calibration failure resets without a stopped callback, returns to IDLE after
                // 4000 ms, and reports LOW_SNR.
                resetAfterMeasurement(4000L, false); // use long timeout
                listener.onMeaurementError(AnuraError.LOW_SNR);
            } else { /// calibration is to be finished also when no calibration is done
                // Settings are locked only after PREPARED is set. resetAfterMeasurement unlocks
                // them.
                state = MeasurementState.PREPARED;

                // lock camera settings
                cameraAdapter.lockWhiteBalance(true);
                cameraAdapter.lockExposure(true);
                cameraAdapter.lockFocus(true);

                listener.onMeasurementPrepared();
            }
        }
    }

    /**
     * Sets state of processor pipeline to IDLE.
     */
    private void setStateIdle() {
        state = MeasurementState.IDLE;
    }

    /**
     * Resets the camera and the measurement states.
     * @param delay delay after which the state is set to idle
     * @param fromUser whether to notify the listener that the measurement stopped
     */
    private void resetAfterMeasurement(long delay, boolean fromUser) {

        // The camera is unlocked and its ISO and exposure are reset before the state changes, so
        // the next calibration starts from automatic settings.
        cameraAdapter.lockWhiteBalance(false);
        cameraAdapter.lockExposure(false);
        cameraAdapter.lockFocus(false);
        cameraAdapter.resetISOAndExposureDuration(); // resets ISO and exposure duration from calibration

        calibrationStartTime = -1;
        calibrationFrameCount = 0;
        lastChunkReceived = false;
        // UNKNOWN matches no handler branch, so constraints, frames and calibration events are
        // ignored until the posted setStateIdle runs. A delay of 0 still defers it.
        state = MeasurementState.UNKNOWN;

        if (fromUser) {
            listener.onMeasurementStopped();
        }

        // return to idle on the main handler after the delay
        mainHandler.postDelayed(this::setStateIdle, delay);
    }


    /**
     * Forwards the finish analyzing event to the measurement pipe listener.
     */
    private void notifyFinishAnalyzing() {
        listener.onMeasurementFinishAnalyzing();
    }

    /**
     * Forwards the measurement started event to the measurement pipe listener.
     */
    private void notifyMeasurementStarted() {
        listener.onMeasurementStarted();
    }


    /**
     * Forwards the measurement started event to the measurement pipe listener.
     * This is the extended version of notifyMeasurementStarted method.
     */
    private void notifyMeasurementStartedExtended() {
        listener.onMeasurementStarted();
    }

    /**
     * Callback when analyzing starts
     */
    @Override
    public void onStartAnalyzing() {
        // ignore
    }

    /**
     * Callback when Anura App starts measurement
     */
    @Override
    public void onAnuraApp() {
        notifyAnuraApp();
    }

    /**
     * Callback for notifying the pipeline about a face is detected on a video frame
     * @param faceUIDs
     */
    @Override
    public void onFaceDetected(List<String> faceUIDs) {
    }

    /**
     * Setter for screen size properties
     * @param displayWidth
     * @param displayHeight
     * @param sourceWidth
     * @param sourceHeight
     */
    @Override
    public void setScreenSize(int displayWidth, int displayHeight, int sourceWidth, int sourceHeight) {
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the original Throwable is thrown as is, and this
        // method never returns normally.
        throw (T) thrown;
    }

}

/*
 * Runs one camera-based vital-signs measurement for a patient. Frames go from a camera source
 * through preprocessing, signal analysis, face tracking and a DFX collection pipe into an OpenGL
 * rendering sink, while a cloud analyzer takes the collected data. The activity is the listener
 * for most pipe callbacks and drives a private state machine from constraint, exposure, face and
 * frame-rate events, doing UI work through runOnUiThread. The pipeline is built in onCreate only
 * when a device token is stored, the camera is attached in onResume and closed in onPause, and
 * everything is closed in onDestroy. Errors and analyzer results enter through handleError and
 * prepareAndSaveResults; results become a VitalsExamResult that is checked, then saved on a
 * background thread.
 */
package com.beldero.beldero1.vitals

import ai.dordevik.anurasdk.camera.CameraAdapter
import ai.dordevik.anurasdk.config.DfxPipeConfiguration
import ai.dordevik.anurasdk.core.AnalyzerResult
import ai.dordevik.anurasdk.core.CloudAnalyzer
import ai.dordevik.anurasdk.core.CloudAnalyzerListener
import ai.dordevik.anurasdk.core.Core
import ai.dordevik.anurasdk.core.DfxPipe
import ai.dordevik.anurasdk.core.DfxPipe.ExpoCalibrationState
import ai.dordevik.anurasdk.core.DfxPipeListener
import ai.dordevik.anurasdk.core.FaceTrackerPipeListener
import ai.dordevik.anurasdk.core.RenderingVideoSink
import ai.dordevik.anurasdk.core.RenderingVideoSinkListener
import ai.dordevik.anurasdk.core.VideoFormat
import ai.dordevik.anurasdk.core.VideoPipe
import ai.dordevik.anurasdk.core.VideoSignalAnalysisListener
import ai.dordevik.anurasdk.core.VideoSource
import ai.dordevik.anurasdk.error.AnuraError
import ai.dordevik.anurasdk.face.FaceTrackerAdapter
import ai.dordevik.anurasdk.network.DeepAffexDataSpec
import ai.dordevik.anurasdk.network.DeepFXClient
import ai.dordevik.anurasdk.render.Render
import ai.dordevik.anurasdk.render.opengl.GLSurfaceViewTracker
import ai.dordevik.anurasdk.utils.AnuLogUtil
import ai.dordevik.anurasdk.utils.Countdown
import ai.dordevik.anurasdk.utils.DCResult
import ai.dordevik.anurasdk.utils.DefaultCountdown
import ai.dordevik.anurasdk.utils.Helpers
import ai.dordevik.anurasdk.utils.ImagePreviewResolutionUtils
import ai.dordevik.anurasdk.utils.ImageUtils
import ai.dordevik.anurasdk.utils.RollingConstraintAverager
import ai.dordevik.anurasdk.views.AbstractTrackerView
import ai.dordevik.anurasdk.views.AbstractTrackerView.TrackerViewListener
import ai.dordevik.dfx.ChunkPayload
import ai.dordevik.dfx.Collector
import ai.dordevik.dfx.ConstraintResult
import ai.dordevik.dfx.ConstraintResult.ConstraintReason
import ai.dordevik.dfx.ConstraintResult.ConstraintStatus

import android.content.Intent
import android.graphics.Color
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.beldero.beldero1.R
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity
import com.beldero.beldero1.ui.HomeActivity
import com.beldero.beldero1.utils.VitalsMeasuresUtil
import com.galviren.controls.DialogInformation
import com.galviren.library.domain.ValidacionesVitalsResult
import com.galviren.library.domain.VitalsExamResult
import com.galviren.library.domain.VitalsMeasure
import com.galviren.library.domain.VitalsMeasureType
import com.galviren.library.domain.VitalsQualityMeasure
import com.galviren.library.log.LogManager
import com.galviren.library.service.classes.CuestionarioVitalsRequest
import com.galviren.library.service.classes.VitalsGuardarMedidasRequest

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The activity registers itself as the listener for the DFX pipe, the signal-analysis pipe, the
 * face-tracker pipe, the rendering sink and the tracker view, so all of their callbacks land in
 * this one class and share its fields.
 */
class VitalsMeasurementActivity : KioskModeBaseActivity(), DfxPipeListener,
    VideoSignalAnalysisListener,
    TrackerViewListener, FaceTrackerPipeListener, RenderingVideoSinkListener {

    /**
     * Only chooses which message onExposureCalibration shows once the countdown starts.
     */
    internal var isNewRetry = false
    /**
     * Accumulates non-Good constraint reasons across callbacks; onConstraintReceived takes its
     * most frequent reason to choose the message shown, and initPipeline sets its span to 60.
     */
    private val constraintAverager: RollingConstraintAverager =
        RollingConstraintAverager()
    /**
     * Last overall constraint status. startMeasurement refuses to begin unless it is Good, and
     * checks isInitialized first because no constraint callback may have arrived yet.
     */
    internal lateinit var lastStatus: ConstraintStatus
    /**
     * Written by setCancelledReason, which compares against it so that it logs and unlocks the
     * camera only when the reason changes.
     */
    internal lateinit var lastConstraintReason: ConstraintReason
    /**
     * Starts as UNKNOWN and becomes IDLE in onResume; onPause and onDestroy skip their teardown
     * while it is still UNKNOWN, that is when the activity was never resumed.
     */
    private var state =
        STATE.UNKNOWN
    private var format: VideoFormat ?= null
    /**
     * Created by reConnectCameraSource on every onResume; the callbacks that use it with !! rely
     * on onResume having run after the pipeline was built.
     */
    private var cameraAdapter: CameraAdapter?= null
    private var cloudAnalyzer: CloudAnalyzer ?= null
    /**
     * Stays uninitialized when DFX pipe creation fails in initPipeline, which is why onSizeChanged
     * checks isInitialized before using it.
     */
    internal lateinit var dfxPipe: DfxPipe
    private var preprocessPipe: VideoPipe ?= null
    private var signalAnalysisPipe: VideoPipe?= null
    private var faceTrackerPipe: VideoPipe ?= null
    /**
     * Started in onResume, stopped in onPause and closed in onDestroy.
     */
    private var renderingVideoSink: RenderingVideoSink?= null
    private var faceTracker: FaceTrackerAdapter?= null
    /**
     * Closed on every pause and rebuilt on every resume by reConnectCameraSource.
     */
    private var cameraSource: VideoSource?= null
    private lateinit var cloudAnalyzerListener: CloudAnalyzerListener
    /**
     * Its isInitialized state is the test, in the lifecycle methods and in stopMeasurement, for
     * whether the pipeline was built at all.
     */
    internal lateinit var core: Core
    internal lateinit var countdown: Countdown
    /**
     * -1 means no calibrating frame has been seen yet; onFrameRateEvent stores the first one and
     * stopMeasurement puts the -1 back.
     */
    private var startFrameNumber = -1L
    /**
     * Frames counted since startFrameNumber while calibrating; onExposureCalibration waits until
     * this reaches 30.
     */
    private var preparingFrames = 0L
    private val showHistogramAndRegions = true
    /**
     * 0 means unset; the first measuring frame's timestamp becomes the origin that progress is
     * measured from.
     */
    private var firstFrameTimestamp = 0L
    /**
     * Set only by the Continue button; onExposureCalibration starts the countdown only after this
     * is true.
     */
    private var startNow = false
    /**
     * Nothing in this class resets it, so handleError reacts to one error per activity instance.
     */
    private var isReceivedCriticalError = false
    /**
     * Optional questionnaire; when it holds a non-empty birth date, getAge uses that date instead
     * of the one in validacionesVitals.
     */
    private var cuestionario: CuestionarioVitalsRequest? = null
    /**
     * Read from the cameraResolution extra; when true, onCreate forces a 1280x720 image.
     */
    private var cameraHD = false
    /**
     * Read from the intent in initPipeline and passed unchanged, even when null, to the camera
     * adapter.
     */
    private var cameraId: String? = null
    internal lateinit var validacionesVitals: ValidacionesVitalsResult
    private lateinit var idPaciente: String
    /**
     * Last quality band set by onLightQualityScore. prepareAndSaveResults reads it, so a light
     * score inside a band must have arrived before results, since reading an unset lateinit
     * throws.
     */
    private lateinit var lastQualityMeasure: VitalsQualityMeasure
    /**
     * onCreate replaces this with the extra converted by toString, so a missing extra becomes the
     * text "null", which guardarMedidasVitals turns back into a null Id.
     */
    private var medidaId: String? = ""

    //views
    private lateinit var trackerView: AbstractTrackerView
    internal lateinit var countdownText: TextView
    private lateinit var dfxIDText: TextView
    internal lateinit var render: Render
    internal lateinit var heartBeatTextView: TextView
    internal lateinit var snrTextView: TextView
    internal lateinit var meansurementIdTv: TextView
    private lateinit var linearInfo: LinearLayout
    private lateinit var linearCalidadMedicion: LinearLayout
    /**
     * Processing overlay: shown when the measurement time runs out and while saving;
     * stopMeasurement(true) hides it unless isFinished is set.
     */
    internal lateinit var dialogWaiting: LinearLayout
    internal lateinit var msiTv: TextView
    internal lateinit var bpDTv: TextView
    internal lateinit var bpSTv: TextView
    private lateinit var imgBack: ImageView
    private lateinit var viewTracker: GLSurfaceViewTracker
    internal var preSnr = 0.0f
    private lateinit var starTv: TextView
    private lateinit var cancelledReasonTv: TextView
    private lateinit var textInfo: TextView
    private lateinit var textCalidadMedicion: TextView
    private lateinit var btnContinuar: Button
    /**
     * When true, stopMeasurement(true) leaves the processing overlay visible.
     */
    internal var isFinished = false

    /**
     * Builds the views first, then the pipeline (only when a device token is stored), then reads
     * the patient extras; the extras are read on both branches.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display on so the screen does not sleep during the measurement.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_measurement)
        cameraHD = intent.getBooleanExtra("cameraResolution", false)

        // Starts from the preview resolution chosen by the utility; the HD extra below overrides
        // it. These are companion values, so they also change for later instances.
        val anuImageResolution = ImagePreviewResolutionUtils.getFitImagePreviewResolution()
        IMAGE_WIDTH = anuImageResolution.width.toFloat()
        IMAGE_HEIGHT = anuImageResolution.height.toFloat()

        if (cameraHD) {
            IMAGE_WIDTH = 1280.0f
            IMAGE_HEIGHT = 720.0f
            AnuLogUtil.d(TAG, "Change to 720p")
        }

        // Must run before the token check below, because it loads deviceToken and the server
        // settings from preferences.
        restoreConfig()
        dfxIDText = findViewById<View>(R.id.dfxsdkversion_tv) as TextView
        countdownText = findViewById<View>(R.id.countdown) as TextView

        trackerView = findViewById<View>(R.id.tracker_ui_view) as AbstractTrackerView
        // Height is passed before width here, the same order used for the VideoFormat and the face
        // target box in this class.
        trackerView.setImageDimension(IMAGE_HEIGHT, IMAGE_WIDTH)
        trackerView.showMask(true)
        trackerView.setListener(this)

        snrTextView = findViewById<View>(R.id.snr_tv) as TextView
        heartBeatTextView = findViewById<View>(R.id.heartbeat_tv) as TextView
        cancelledReasonTv = findViewById<View>(R.id.cancelled_tv) as TextView
        meansurementIdTv = findViewById<View>(R.id.measurementId_tv) as TextView
        msiTv = findViewById<View>(R.id.msi_tv) as TextView
        bpDTv = findViewById<View>(R.id.bpd_tv) as TextView
        bpSTv = findViewById<View>(R.id.bps_tv) as TextView

        starTv = findViewById<View>(R.id.lightstar_tv) as TextView
        imgBack = findViewById<View>(R.id.img_back) as ImageView
        imgBack.setOnClickListener{goToHome()}
        textInfo = findViewById<View>(R.id.textInfo) as TextView
        linearCalidadMedicion = findViewById<View>(R.id.linearCalidadMedicion) as LinearLayout
        textCalidadMedicion = findViewById<View>(R.id.textCalidadMedicion) as TextView

        linearInfo = findViewById<View>(R.id.linearInfo) as LinearLayout
        btnContinuar = findViewById<View>(R.id.btnContinuar) as Button
        // The Continue button is the user's go-ahead; onPressStartNow sets startNow and starts the
        // countdown.
        btnContinuar.setOnClickListener {
            onPressStartNow()
        }

        dialogWaiting = findViewById<View>(R.id.linearProcessing) as LinearLayout

        val imgLoading = findViewById<View>(R.id.vitalsImageLoading) as ImageView
        // Glide plays the animated drawable in the processing overlay.
        Glide.with(this).load(R.drawable.heart_vital_animate).into(imgLoading)

        // Server endpoints and the token must be set before connect, and the client must be set up
        // before initPipeline builds the cloud analyzer on it.
        if(deviceToken != null){
            DeepAffexDataSpec.REST_SERVER = SAMPLE_REST_URL
            DeepAffexDataSpec.WS_SERVER = SAMPLE_WS_URL

            DeepFXClient.getInstance().setTokenAuthorisation(deviceToken)
            DeepFXClient.getInstance().connect()
            initPipeline()
        }else{
            Toast.makeText(this, this.resources.getString(R.string.Error_Server_Connection), Toast.LENGTH_LONG).show();
            // Without a token the core is never created, so stopMeasurement returns at its first
            // check; goToHome does not finish this activity, and the extras below are still read.
            stopMeasurement(true)
            goToHome()
        }


        if (intent.extras != null){
            val extras = intent.extras
            // A missing idPaciente extra becomes the text "null" through toString rather than
            // null.
            idPaciente = (extras!!.get("idPaciente") as String?).toString()

            // Required whenever extras exist; mapDemographicData, getAge and the exam result all
            // read it.
            validacionesVitals = extras!!.get("validacionesVitals") as ValidacionesVitalsResult
            medidaId = (extras!!.get("medidaId") as String?).toString()

            if (extras!!.get("cuestionario") != null)
                cuestionario = extras!!.get("cuestionario") as CuestionarioVitalsRequest
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menus, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_dfx_setting -> {
                // Opens the DFX settings screen with the current runtime configuration packed
                // under DFX_BUNDLE_KEY, the same key onNewIntent reads back.
                startActivity(
                    SettingsActivity.createIntent(
                        this@VitalsMeasurementActivity,
                        DfxPipeConfigurationFragment::class.java.name
                    )
                        .putExtra("DFX_BUNDLE_KEY", BundleUtils.createRuntimeBundle(dfxPipe.configuration)))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called by the tracker view when its size changes; it turns the view size into a face target
     * box and pushes it into the DFX runtime configuration.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        AnuLogUtil.d(TAG, "onSizeChanged w=$w h=$h")

        // Size changes can arrive before initPipeline has run or after DFX pipe creation failed,
        // and then there is no configuration to update.
        if (!this@VitalsMeasurementActivity::dfxPipe.isInitialized) return

        // Percentages are computed from the view size and the image size, with height passed
        // before width.
        val anuFaceTargetBox = ImageUtils.getFaceTargetBox(w, h, IMAGE_HEIGHT.toInt(), IMAGE_WIDTH.toInt())
        dfxPipe.configuration.setRuntimeParameter(
            DfxPipeConfiguration.RuntimeKey.BOX_CENTER_X_PCT, anuFaceTargetBox.boxCenterX_pct.toString())
        dfxPipe.configuration.setRuntimeParameter(
            DfxPipeConfiguration.RuntimeKey.BOX_CENTER_Y_PCT, anuFaceTargetBox.boxCenterY_pct.toString())
        dfxPipe.configuration.setRuntimeParameter(
            DfxPipeConfiguration.RuntimeKey.BOX_WIDTH_PCT, anuFaceTargetBox.boxWidth_pct.toString())
        dfxPipe.configuration.setRuntimeParameter(
            DfxPipeConfiguration.RuntimeKey.BOX_HEIGHT_PCT, anuFaceTargetBox.boxHeight_pct.toString())
        // The four parameters only take effect in the pipe after updateRuntimeConfig; the tracker
        // view then draws the same box.
        dfxPipe.updateRuntimeConfig()
        trackerView.setFaceTargetBox(anuFaceTargetBox)
    }

    /**
     * On each resume with a built pipeline, a fresh camera adapter and source are created and
     * attached to the preprocess pipe, and rendering restarts.
     */
    public override fun onResume() {
        if (this@VitalsMeasurementActivity::core.isInitialized){
            reConnectCameraSource()
            renderingVideoSink!!.start()
        }
        // The state becomes IDLE even without a pipeline, which lets onPause and onDestroy run
        // their teardown branches; those branches check core again.
        state = STATE.IDLE
        super.onResume()
    }

    /**
     * Applies a runtime configuration bundle delivered with a new intent, then recomputes the
     * measurement length from it.
     */
    public override fun onNewIntent(intent: Intent?) {
        val bundle = intent?.getBundleExtra("DFX_BUNDLE_KEY")
        if (bundle != null) {
            AnuLogUtil.d(TAG, "on resume with bundle $bundle")
            BundleUtils.updateRuntimeConfiguration(dfxPipe.configuration, bundle)
            dfxPipe.updateRuntimeConfig()

            // With the defaults, 6 chunks times 5.0 seconds per chunk gives MEASUREMENT_DURATION =
            // 30.0 seconds, which onFrameRateEvent uses for the progress bar.
            TOTAL_NUMBER_CHUNKS = dfxPipe.configuration.getRuntimeParameterInt(DfxPipeConfiguration.RuntimeKey.TOTAL_NUMBER_CHUNKS, 6)
            MEASUREMENT_DURATION = (TOTAL_NUMBER_CHUNKS
                    * dfxPipe.configuration.getRuntimeParameterFloat( DfxPipeConfiguration.RuntimeKey.DURATION_PER_CHUNK, 5.0f)
                    ).toDouble()
            trackerView.setMeasurementDuration(MEASUREMENT_DURATION)
        }
        super.onNewIntent(intent)
    }

    /**
     * Pausing always discards a running measurement, then stops rendering and closes the camera
     * source that onResume rebuilds.
     */
    public override fun onPause() {
        super.onPause()
        if (state !== STATE.UNKNOWN) {
            stopMeasurement(true)
            if (this@VitalsMeasurementActivity::core.isInitialized){
                renderingVideoSink!!.stop()
                disconnectCamera()
            }
        }
    }

    /**
     * Closes the core, the camera source, the preprocess and face-tracker pipes, the face tracker,
     * the DFX pipe and the rendering sink in that order, logging the time each step takes; nothing
     * is closed if the activity was never resumed or the pipeline was never built.
     */
    public override fun onDestroy() {
        val destroyStartTime = SystemClock.elapsedRealtime()
        var startTime = destroyStartTime
        AnuLogUtil.d(TAG, "onDestroy")
        trackerView.destroy()
        if (state !== STATE.UNKNOWN) {
            if (this@VitalsMeasurementActivity::core.isInitialized){
                core.close()

                var endTime = SystemClock.elapsedRealtime()
                AnuLogUtil.d(TAG, "Close step 0 consuming: " + (endTime - startTime))
                startTime = endTime

                cameraSource!!.close()
                endTime = SystemClock.elapsedRealtime()
                AnuLogUtil.d(TAG, "Close step 1 consuming: " + (endTime - startTime))
                startTime = endTime

                preprocessPipe!!.close()
                faceTrackerPipe!!.close()
                faceTracker!!.close()
                endTime = SystemClock.elapsedRealtime()
                AnuLogUtil.d(TAG, "Close step 1 consuming: " + (endTime - startTime))
                startTime = endTime

                dfxPipe.close()
                endTime = SystemClock.elapsedRealtime()
                AnuLogUtil.d(TAG, "Close step 2 consuming: " + (endTime - startTime))
                startTime = endTime

                renderingVideoSink!!.close()
                endTime = SystemClock.elapsedRealtime()
                AnuLogUtil.d(TAG, "Close step 4 consuming: " + (endTime - startTime))
            }
        }
        super.onDestroy()
        val endTime = SystemClock.elapsedRealtime()
        AnuLogUtil.d(TAG, "Close step 5 consuming: " + (endTime - destroyStartTime))
    }

    override fun onFaceDetected(faces: List<String>) {}

    /**
     * Each entry that is not Good adds its reason to the averager and each Good entry clears it,
     * so the reason picked depends on which entries come last in the map's iteration.
     */
    override fun onConstraintReceived(
        status: ConstraintStatus,
        constraints: Map<String, ConstraintStatus>
    ) {
        for ((reason, value) in constraints) {
            val eReason = ConstraintResult.getConstraintReasonFromString(reason)
            if (value !== ConstraintStatus.Good) {
                constraintAverager.addReasonValue(eReason.value)
            } else {
                constraintAverager.clearReason()
            }
        }
        // Index into ConstraintReason.values(), used below to pick the message shown.
        val iReason = constraintAverager.maxOccurred
        if (this@VitalsMeasurementActivity::lastStatus.isInitialized){
            if (lastStatus !== status) {
                AnuLogUtil.v(TAG, "Constraints Status: $status Reason: $iReason State: $state")
            }
        }
        lastStatus = status

        // A Good status only moves IDLE to CALIBRATING, turning on the histograms and resetting
        // the DFX pipe state; other states are left alone.
        if (status === ConstraintStatus.Good) {
            runOnUiThread {
                if (state === STATE.IDLE) {
                    render.showHistograms(showHistogramAndRegions)
                    render.showLineFromRegionToHist(showHistogramAndRegions)

                    state = STATE.CALIBRATING
                    dfxPipe.resetState()
                }
            }
        } else if (status === ConstraintStatus.Error && state === STATE.MEASURING) {
            setCancelledReason(ConstraintReason.values()[iReason])
            runOnUiThread { stopMeasurement(true) }
        } else if (state === STATE.COUNTDOWN || state === STATE.CALIBRATING) {
            countdown.cancel()
            runOnUiThread { stopMeasurement(false) }
            setCancelledReason(ConstraintReason.values()[iReason])
        }
    }

    override fun onExposureCalibration(
        expoCalibrationState: ExpoCalibrationState,
        exposureTime: Float,
        sensitivity: Float,
        redRatio: Float,
        blueRatio: Float
    ) {
        // All checks run on the UI thread so they read the state that the UI-thread branches of
        // the other callbacks write.
        runOnUiThread{
            if (state === STATE.CALIBRATING) {
                cancelledReasonTv.text = resources.getString(R.string.Warning_Measurement_Constraint_Exposure)
                // preparingFrames is counted by onFrameRateEvent while calibrating; below 30
                // frames the exposure result is ignored.
                if (preparingFrames < 30) {
                    AnuLogUtil.d(TAG,
                        "Waiting for 30 frames before calibration: $preparingFrames")
                    return@runOnUiThread
                }

                // The countdown starts only when exposure is reported GOOD and the user has
                // already pressed Continue.
                if (expoCalibrationState === ExpoCalibrationState.GOOD && startNow) {
                    state = STATE.COUNTDOWN
                    countdown.start()


                    cancelledReasonTv.text = if (isNewRetry) resources.getString(R.string.vitals_error_poca_luz) else resources.getString(R.string.PERFECT_HOLD_STILL)
                }

            }
        }
    }

    /**
     * Only logs the chunk number; the posted runnable is empty.
     */
    override fun onChunkPayloadReceived(chunkPayload: ChunkPayload, collector: Collector) {
        AnuLogUtil.d(TAG, "Receives chunk payload: " + chunkPayload.chunkNumber)

        runOnUiThread(Runnable {})
    }

    /**
     * While calibrating it counts frames for the exposure check; while measuring it drives the
     * progress bar and ends the run when the set duration has passed; otherwise it only logs.
     */
    override fun onFrameRateEvent(frameNumber: Long, FrameRate: Float, frameTimestamp: Long) {
        if (state === STATE.CALIBRATING) {
            if (startFrameNumber < 0) {
                startFrameNumber = frameNumber
            }
            preparingFrames = frameNumber - startFrameNumber
        } else if (state === STATE.MEASURING) {
            runOnUiThread {
                // Checked again on the UI thread because the state may have changed between
                // posting and running this block.
                if (state === STATE.MEASURING) {
                    if (firstFrameTimestamp == 0L) {
                        firstFrameTimestamp = frameTimestamp
                    }
                    // Timestamps are in nanoseconds. Example: with MEASUREMENT_DURATION 30 and a
                    // frame 15,000,000,000 ns after the first, duration is 15 s and progress is
                    // 50.
                    val duration = (frameTimestamp - firstFrameTimestamp) / 1000000000.0f
                    val progress = 100 * duration / MEASUREMENT_DURATION
                    if (progress >= 100) {
                        // Setting DONE first stops the repeated check above;
                        // stopMeasurement(false) resets the camera and view but keeps collection
                        // and cloud analysis running so results can still arrive.
                        state = STATE.DONE
                        stopMeasurement(false)
                        dialogWaiting.visibility = View.VISIBLE
                    }
                    trackerView.setMeasurementProgress(progress.toFloat())

                    if (frameNumber % 10 == 0L) {
                        AnuLogUtil.d(TAG,
                            "Frame number: $frameNumber total frame length: $duration seconds fps: $FrameRate" )
                    }
                }
            }
        } else {
            if (frameNumber % 10 == 0L) {
                AnuLogUtil.d(TAG, "Frame number: $frameNumber seconds fps: $FrameRate")
            }
        }
    }

    /**
     * Losing the face discards a running measurement; during the countdown or calibration it
     * cancels the countdown and calls stopMeasurement(false) without showing a reason.
     */
    override fun onNoFaceDetected() {
        if (state === STATE.MEASURING) {
            setCancelledReason(ConstraintReason.FACE_NONE)
            runOnUiThread { stopMeasurement(true) }
        } else if (state === STATE.COUNTDOWN || state === STATE.CALIBRATING) {
            countdown.cancel()
            runOnUiThread { stopMeasurement(false) }
        }
    }

    override fun onLightQualityScore(dcResult: DCResult, lightScore: Float) {
        // ISO-based quality, weighted 0.1 / 0.9, added to the light quality score
        val modifier = Helpers.calculateQAS(-350.0f, -100.0f, -1.0f, cameraAdapter!!.getISO().toFloat())
        // Evaluated as (modifier * 0.1) / 0.9, giving a Double. Example: modifier 0.9 and
        // lightScore 2.5 give 0.1 + 2.5 = 2.6, three stars and MEDIA quality.
        val finalScore = modifier * 0.1f / 0.9 + lightScore
        runOnUiThread {
            // Bands are [0,1] and (1,2] for BAJA, (2,3] for MEDIA, and (3,4] and (4,5] for OPTIMA;
            // a score outside 0 to 5 changes neither the text nor lastQualityMeasure.
            if (finalScore in 0.0..1.0) {
                starTv.text = "Light star: one star"
                setTextCalidadMedicion(VitalsQualityMeasure.BAJA)
            } else if (finalScore > 1 && finalScore <= 2) {
                starTv.text = "Light star: two stars"
                setTextCalidadMedicion(VitalsQualityMeasure.BAJA)
            } else if (finalScore > 2 && finalScore <= 3) {
                starTv.text = "Light star: three stars"
                setTextCalidadMedicion(VitalsQualityMeasure.MEDIA)
            } else if (finalScore > 3 && finalScore <= 4) {
                starTv.text = "Light star: four stars"
                setTextCalidadMedicion(VitalsQualityMeasure.OPTIMA)
            } else if (finalScore > 4 && finalScore <= 5) {
                starTv.text = "Light star: five stars"
                setTextCalidadMedicion(VitalsQualityMeasure.OPTIMA)
            }
        }

    }

    /**
     * Stores the band for the exam result and restyles the quality banner; MEDIA and BAJA use the
     * same colors and differ only in their text.
     */
    private fun setTextCalidadMedicion(quality: VitalsQualityMeasure){
        lastQualityMeasure = quality
        if (quality == VitalsQualityMeasure.OPTIMA){
            textCalidadMedicion.text = getString(R.string.vitals_quality_optima)
            textCalidadMedicion.setTextColor(Color.parseColor("#56cb8f"))
            linearCalidadMedicion.setBackgroundColor(Color.parseColor("#e0f5eb"))
        }
        else if (quality == VitalsQualityMeasure.MEDIA){
            textCalidadMedicion.text = getString(R.string.vitals_quality_media)
            textCalidadMedicion.setTextColor(Color.parseColor("#ee6868"))
            linearCalidadMedicion.setBackgroundColor(Color.parseColor("#f7a0a0"))
        }
        else {
            textCalidadMedicion.text = getString(R.string.vitals_quality_baja)
            textCalidadMedicion.setTextColor(Color.parseColor("#ee6868"))
            linearCalidadMedicion.setBackgroundColor(Color.parseColor("#f7a0a0"))
        }
    }

    /**
     * Each value falls back to its current companion value when the key is absent; deviceToken
     * falls back to null, which onCreate takes as having no server credentials.
     */
    private fun restoreConfig() {
        val preferences = getSharedPreferences("nura_sample_config", MODE_PRIVATE)
        SAMPLE_REST_URL = preferences.getString("rest_server_key", SAMPLE_REST_URL)!!
        SAMPLE_WS_URL = preferences.getString("ws_server_key", SAMPLE_WS_URL)!!
        PARTNER_ID = preferences.getString("partner_id_key", PARTNER_ID)!!
        LICENSE_KEY = preferences.getString("license_key", LICENSE_KEY)!!
        STUDY_ID = preferences.getString("study_id_key", STUDY_ID)!!
        deviceToken = preferences.getString("device_token", null)
    }

    /**
     * Builds every pipeline object the activity keeps: the core, a BGRA 30 fps format, the GL
     * renderer, the face tracker, the cloud analyzer, the pipes and the rendering sink, and
     * connects them. The camera source is added later by onResume.
     */
    private fun initPipeline() {
        intent.getIntExtra(FACE_ENGINE_KEY, 0)
        core = Core.createAnuraCore(this)
        // The averager keeps reasons over a span of 60, which smooths the reason chosen in
        // onConstraintReceived.
        constraintAverager.setReasonSpan(60)

        // Height is passed before width, matching the order used for the tracker view.
        format = VideoFormat(
            VideoFormat.ColorFormat.BGRA,
            30,
            IMAGE_HEIGHT.toInt(),
            IMAGE_WIDTH.toInt()
        )

        viewTracker = findViewById<View>(R.id.tracker_opengl_view) as GLSurfaceViewTracker
        render = Render.createGL20Render(format!!)

        viewTracker.setRenderer(render as GLSurfaceView.Renderer)

        faceTracker = MNNFaceDetectorAdapter(baseContext)
        // Tracking covers the whole image, from (0,0) to width by height.
        faceTracker!!.setTrackingRegion(
            0,
            0,
            IMAGE_WIDTH.toInt(),
            IMAGE_HEIGHT.toInt()
        )

        cloudAnalyzerListener = PipelineAnalyzerListener(this)

        val pipeConfig = DfxPipeConfiguration(this, null)
        TOTAL_NUMBER_CHUNKS =
            pipeConfig.getRuntimeParameterInt(DfxPipeConfiguration.RuntimeKey.TOTAL_NUMBER_CHUNKS, 6)
        // Same derivation as in onNewIntent: 6 chunks of 5.0 seconds by default gives 30.0
        // seconds.
        MEASUREMENT_DURATION = (TOTAL_NUMBER_CHUNKS
                * pipeConfig.getRuntimeParameterFloat(DfxPipeConfiguration.RuntimeKey.DURATION_PER_CHUNK, 5.0f)
                ).toDouble()
        trackerView.setMeasurementDuration(MEASUREMENT_DURATION)

        cameraId = intent.getStringExtra("cameraId")
        cloudAnalyzer =
            CloudAnalyzer.createCloudAnalyzer(core, DeepFXClient.getInstance(), cloudAnalyzerListener)
        preprocessPipe = VideoPipe.createPreprocessPipe(
            "PreprocessPipe",
            core,
            format!!
        )
        faceTrackerPipe = VideoPipe.createFaceTrackerPipe(
            "FaceTrackerPipe",
            core,
            format!!,
            faceTracker!!,
            this
        )

        // The rendering sink is created before the DFX pipe because the pipe takes it as an
        // argument.
        renderingVideoSink = RenderingVideoSink.createRenderingVideoSink(
            "RenderingSink",
            core, format!!, render, this
        )

        try {
            val factory = core.createDFXFactory(
                this.getConfigFile(),
                "discrete"
            )
            // The pipe configuration is handed over as a JSON string, and this activity is
            // registered as the pipe's listener.
            dfxPipe = DfxPipe.createDfxPipe("DfxPipe", core, format!!, factory!!, pipeConfig.toJSONObject()
                .toString(), cloudAnalyzer!!, this, renderingVideoSink!!)
        } catch (ex: Exception) {
            Toast.makeText(this, R.string.Disculpe_Error, Toast.LENGTH_LONG).show();
            this.goToHome()
            // Without a DFX pipe there is nothing to measure: the screen ends before the pipes join.
            finish()
            return
        }


        signalAnalysisPipe = VideoPipe.createVideoSignalAnalysisPipe(
            "AnalysisPipe",
            core,
            format!!,
            this
        )

        // Frames flow preprocess to signal analysis to face tracker to DFX pipe to rendering sink;
        // reConnectCameraSource feeds the camera into the first pipe.
        preprocessPipe!!.connect(signalAnalysisPipe)
        signalAnalysisPipe!!.connect(faceTrackerPipe)
        faceTrackerPipe!!.connect(dfxPipe)
        dfxPipe.connect(renderingVideoSink!!)

        // The countdown ticks from 3; at its end ActivityCountdownListener starts the measurement.
        countdown = DefaultCountdown(3, ActivityCountdownListener(this))
        dfxIDText.text = "DFX ID: " + core.dfxSdkID
        trackerView.setMeasurementDuration(MEASUREMENT_DURATION)
    }

    /**
     * Handles only the first error reported to this instance; a general DFX error goes straight
     * home, others show a dialog whose dismissal goes home, with LOW_SNR given a localized message
     * and the rest the raw error name.
     */
    internal fun handleError(error: AnuraError) {
        if (isReceivedCriticalError) {
            return
        }

        isReceivedCriticalError = true
        if (error === AnuraError.DFX_GENERAL_ERROR) {
            this.goToHome()
        } else {
            dialogInformation = DialogInformation().newInstance()
            dialogInformation.setTitulo(getString(R.string.labelaviso))
            dialogInformation.setDialogInformationListener { this.goToHome() }
            var mensaje = error.name
            if (error == AnuraError.LOW_SNR)
                mensaje = this.getString(R.string.vitals_error_luz_cancelado)

            dialogInformation.setContent(mensaje)
            dialogInformation.show(this.fragmentManager, "info")
        }
    }

    /**
     * Replaced by a new dialog each time one is shown, so it always refers to the latest dialog.
     */
    private var dialogInformation = DialogInformation()

    /**
     * Turns an analyzer result into a VitalsExamResult with the patient, the validations and the
     * last light-quality band, adds the basic measures and then the remaining measure types one by
     * one, and either saves them or shows an error leading home.
     */
    internal fun prepareAndSaveResults(results: AnalyzerResult){
        val resultExam = VitalsExamResult(idPaciente, validacionesVitals, lastQualityMeasure);
        resultExam.medidaId = medidaId
        val bp = results.getBpRpp()
        resultExam.measures = VitalsMeasuresUtil.createBasicMeasures(results.getBpSystolic().toFloat(), results.getBpDiastolic().toFloat(),
            results.getHeartRate().toFloat(), results.getBrBp(), bp, results.getHrvSdnn(), results.getMSI(), results.getAge())
        resultExam.measures.add(VitalsMeasure(results.getBmi(), VitalsMeasureType.IMC))
        resultExam.measures.add(VitalsMeasure(results.getBpCvd(), VitalsMeasureType.RIESGO_ENFERMEDAD_CARDIOVASCULAR))
        resultExam.measures.add(VitalsMeasure(results.getBpHeartAttack(), VitalsMeasureType.RIESGO_ATAQUE_CORAZON))
        resultExam.measures.add(VitalsMeasure(results.getBpMap(), VitalsMeasureType.PRESION_ARTERIAL_PROMEDIO))
        resultExam.measures.add(VitalsMeasure(results.getBpPp(), VitalsMeasureType.PRESION_DEL_PULSO))
        resultExam.measures.add(VitalsMeasure(results.getBpStroke(), VitalsMeasureType.RIESGO_DERRAME_CEREBRAL))
        resultExam.measures.add(VitalsMeasure(results.getBpTau(), VitalsMeasureType.CAPACIDAD_VASCULAR))
        resultExam.measures.add(VitalsMeasure(results.getIhbCount(), VitalsMeasureType.LATIDOS_IRREGULARES_POR_MINUTO))
        resultExam.measures.add(VitalsMeasure(results.getMentalScore(), VitalsMeasureType.PUNTAJE_MENTAL))
        resultExam.measures.add(VitalsMeasure(results.getPhysicalScore(), VitalsMeasureType.PUNTAJE_FISICO))
        resultExam.measures.add(VitalsMeasure(results.getPhysioScore(), VitalsMeasureType.PUNTAJE_FISIOLOGICO))
        resultExam.measures.add(VitalsMeasure(results.getRiskScore(), VitalsMeasureType.PUNTAJES_RIESGOS))
        resultExam.measures.add(VitalsMeasure(results.getSnr(), VitalsMeasureType.SNR))
        resultExam.measures.add(VitalsMeasure(results.getVitalScore(), VitalsMeasureType.PUNTAJE_VITALES))
        resultExam.measures.add(VitalsMeasure(results.getHealthScore(), VitalsMeasureType.PUNTAJE_BIENESTAR_GENERAL))

        // Only results that VitalsMeasuresUtil accepts are saved; otherwise no request is sent.
        if (VitalsMeasuresUtil.isValidDataMeasures(resultExam)) {
            guardarMedidasVitals(resultExam)
        }
        else
            mostrarMensajeGoToHome(getString(R.string.vitals_error_resultados_medidas))
    }

    /**
     * Runs when the countdown ends. If the last constraint status is not Good it falls back to
     * IDLE; otherwise it freezes the camera settings, resets progress, clears the result labels,
     * then starts collection with the patient's demographic data and starts cloud analysis.
     */
    internal fun startMeasurement() {
        if (!this@VitalsMeasurementActivity::lastStatus.isInitialized || lastStatus != ConstraintStatus.Good) {
            AnuLogUtil.e(TAG, "lastStatus != Good")
            state = STATE.IDLE
        } else {
            // Exposure, white balance and focus stay locked for the whole capture; stopMeasurement
            // and setCancelledReason release them.
            cameraAdapter!!.lockExposure(true)
            cameraAdapter!!.lockWhiteBalance(true)
            cameraAdapter!!.lockFocus(true)
            // Reset so onFrameRateEvent takes the next measuring frame as the progress origin.
            firstFrameTimestamp = 0
            trackerView.showMask(false)
            trackerView.showMeasurementProgress(true)
            trackerView.setMeasurementProgress(0f)
            cancelledReasonTv.text = ""
            countdownText.visibility = View.GONE
            textInfo.visibility = View.GONE
            linearCalidadMedicion.visibility = View.VISIBLE

            meansurementIdTv.text = "Measurement ID: "
            snrTextView.text = "SNR: "
            heartBeatTextView.text = "Heart Beat: "
            msiTv.text = "MSI: "
            bpDTv.text = "Blood Pressure Diastolic: "
            bpSTv.text = "Blood Pressure Systolic: "

            // The state is MEASURING before collection starts, so frame events from the new run
            // already update progress.
            state = STATE.MEASURING
            dfxPipe.startCollect(mapDemographicData())
            cloudAnalyzer!!.startAnalyzing(STUDY_ID, "", PARTNER_ID)
        }
    }

    /**
     * Keys carry a ":1" suffix and boolean answers become "1" or "0"; gender is male only for the
     * exact value "Masculino", otherwise female. As a side effect the computed age is also stored
     * in validacionesVitals.localAge.
     */
    private fun mapDemographicData() : Map<String,String>{
        return  mapOf<String,String>(
            "gender:1" to if (validacionesVitals.Sexo.equals("Masculino")) "male" else "female",
            "age:1" to getAge().toString(),
            "height:1" to getAltura(),
            "weight:1" to getPeso(),
            "smoking:1" to if (validacionesVitals.Fuma) "1" else "0",
            "diabetes:1" to if (validacionesVitals.Diabetico) "1" else "0",
            "antihypertensive:1" to if (validacionesVitals.Hipertenso) "1" else "0",
            "bloodpressuremedication:1" to if (validacionesVitals.TomaMedicamentosPresion) "1" else "0")
            .also { validacionesVitals.localAge = getAge() }
    }

    /**
     * Truncates toward zero, so a height of 172.9 is sent as "172"; getPeso does the same for
     * weight.
     */
    private fun getAltura() : String {
        return validacionesVitals.Altura.toInt().toString()
    }

    private fun getPeso() : String {
        return validacionesVitals.Peso.toInt().toString()
    }

    /**
     * Age in whole years from the birth date; if parsing fails the date stays at now and the age
     * is 0.
     */
    private fun getAge() : Int {
        val simpleFormat = initSimpleFormat()
        var date : Date = Date()
        try {
            date = simpleFormat.parse(getDateTimeString())
        } catch (e: ParseException){
        }

        val currentTime = Date()
        // Milliseconds between now and birth, divided as Longs by 86,400,000 ms per day; example:
        // 14,610 days divided by 365 gives age 40.
        val delta = currentTime.getTime() - date.getTime()
        val dias = Math.floor((delta / (1000 * 60 * 60 * 24)).toDouble()).toInt()

        val edadencial = dias / 365

        return edadencial
    }

    /**
     * Must agree with getDateTimeString: a non-empty questionnaire date is parsed as
     * day/month/year, otherwise the validations' date is parsed with date and time.
     */
    private fun initSimpleFormat(): SimpleDateFormat {

        if (cuestionario != null) {
            if (cuestionario!!.fecha_nacimiento != null)
                if (!cuestionario!!.fecha_nacimiento.equals(""))
                    return SimpleDateFormat("dd/MM/yyyy")
        }
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Prefers the questionnaire's birth date when it exists and is not empty, using the same test
     * as initSimpleFormat.
     */
    private fun getDateTimeString() : String{
        var fecha = validacionesVitals.FechaNacimiento

        if (cuestionario != null) {
            if (cuestionario!!.fecha_nacimiento != null)
                if (!cuestionario!!.fecha_nacimiento.equals(""))
                    fecha = cuestionario!!.fecha_nacimiento
        }

        return fecha
    }

    /**
     * Resets the countdown, camera locks, frame counters, histograms and tracker view for both
     * kinds of stop. Only stopResult true also sets IDLE, stops collection and analysis and hides
     * the processing overlay, so false keeps the current state and any running analysis.
     */
    internal fun stopMeasurement(stopResult: Boolean) {
        AnuLogUtil.d(TAG, "Stop measurement: $stopResult")
        if (!this@VitalsMeasurementActivity::core.isInitialized) return
        // Drops every callback and message pending on the shared main-thread handler.
        handler.removeCallbacksAndMessages(null)
        countdown.stop();
        cameraAdapter!!.lockWhiteBalance(false)
        cameraAdapter!!.lockExposure(false)
        cameraAdapter!!.lockFocus(false)
        startFrameNumber = -1L
        preparingFrames = 0L
        render.showHistograms(false)
        render.showLineFromRegionToHist(false)
        render.setHistogramsColor(0xff, 0xff, 0xff, 0xff)
        trackerView.showMask(true)
        trackerView.showMeasurementProgress(false)
        trackerView.setMeasurementProgress(0.0f)
        countdownText.text = "0"
        countdownText.visibility = View.VISIBLE
        textInfo.visibility = View.VISIBLE
        linearCalidadMedicion.visibility = View.GONE

        if (stopResult) {
            state = STATE.IDLE
            cloudAnalyzer!!.stopAnalyzing()
            dfxPipe.stopCollect()

            if (this@VitalsMeasurementActivity::dialogWaiting.isInitialized)
                if (dialogWaiting.visibility == View.VISIBLE && !isFinished)
                    dialogWaiting.visibility = View.GONE
        }
    }

    /**
     * Maps a constraint reason to a message, unlocks the camera on the first reason or when the
     * reason changes, remembers the reason and shows the message on the UI thread; reasons not
     * listed show an empty text.
     */
    private fun setCancelledReason(eReason: ConstraintReason) {
        val res: String = when (eReason) {
            ConstraintReason.FACE_NONE, ConstraintReason.UNKNOWN -> resources.getString(R.string.Message_Measurement_Default)
            ConstraintReason.FACE_FAR -> resources.getString(R.string.Warning_Measurement_Constraint_Distance_Too_Far)
            ConstraintReason.FACE_OFFTARGET -> resources.getString(R.string.Warning_Measurement_Constraint_Distance_Face_Off_Target)
            ConstraintReason.FACE_DIRECTION -> resources.getString(R.string.Warning_Measurement_Constraint_Position)
            ConstraintReason.FACE_MOVEMENT, ConstraintReason.CAMERA_MOVEMENT -> resources.getString(R.string.Warning_Measurement_Constraint_Movement)
            ConstraintReason.LOW_FPS -> resources.getString(R.string.Warning_Measurement_Constraint_FPS)
            ConstraintReason.IMAGE_BACKLIT -> resources.getString(R.string.Warning_Measurement_Constraint_Backlight)
            ConstraintReason.IMAGE_DARK -> resources.getString(R.string.Warning_Measurement_Constraint_Darkness)
            else -> {
                ""
            }
        }

        if (!this@VitalsMeasurementActivity::lastConstraintReason.isInitialized){
            cameraAdapter!!.lockExposure(false)
            cameraAdapter!!.lockWhiteBalance(false)
            cameraAdapter!!.lockFocus(false)
        }
        else if(lastConstraintReason !== eReason){
            AnuLogUtil.e(TAG, res)
            cameraAdapter!!.lockExposure(false)
            cameraAdapter!!.lockWhiteBalance(false)
            cameraAdapter!!.lockFocus(false)
        }

        lastConstraintReason = eReason

        runOnUiThread{
            cancelledReasonTv.text = res
        }
    }

    /**
     * Prefers config_file.dat in the app files directory when it exists as a regular file;
     * otherwise it returns the path of the fallback file there without checking it exists.
     */
    private fun getConfigFile(): String {
        val netFilePath: String = this@VitalsMeasurementActivity.filesDir.absolutePath + File.separator+"config_file.dat"
        val file = File(netFilePath)
        if (file.exists()
            && file.isFile){
            AnuLogUtil.d(TAG, "getConfigFile use netFile path=$netFilePath")
            return netFilePath
        }

        return this@VitalsMeasurementActivity.filesDir.absolutePath + File.separator+"mobile20200625.dat"
    }

    /**
     * Only the camera source is closed here; the adapter is replaced in reConnectCameraSource.
     */
    private fun disconnectCamera() {
        cameraSource!!.close()
    }

    /**
     * Builds a new camera adapter for cameraId and a camera source in the shared format, then
     * feeds it into the preprocess pipe, the start of the chain built in initPipeline.
     */
    private fun reConnectCameraSource() {
        cameraAdapter = CameraAdapter.createAndroidCamera2Adapter(
            cameraId,
            core,
            null
        )
        cameraSource = VideoSource.createCameraSource(
            "CameraSource",
            core,
            format!!,
            cameraAdapter!!
        )
        cameraSource!!.connect(preprocessPipe)
    }

    /**
     * Back goes to the home screen instead of the default back behavior.
     */
    public override fun onBackPressed() {
        goToHome()
    }

    /**
     * Starts HomeActivity without finishing this activity.
     */
    private fun goToHome(){
        val intentVolverFragmentVitals = Intent(this, HomeActivity::class.java)
        startActivity(intentVolverFragmentVitals)
    }

    /**
     * Hides the info panel and starts the countdown at once, setting COUNTDOWN whatever the
     * current state is.
     */
    private fun onPressStartNow(){
        startNow = true
        linearInfo.visibility = View.GONE

        countdown.start()
        state = STATE.COUNTDOWN


    }

    /**
     * Opens the results screen with the exam passed as the extra "resultExam".
     */
    internal fun goToResultsScreen(resultExam: VitalsExamResult){
        val intentResultados = Intent(this, VitalsResultadosActivity::class.java)
        intentResultados.putExtra("resultExam", resultExam)
        startActivity(intentResultados)
    }

    /**
     * Shows a notice with the given text; dismissing it goes home.
     */
    internal fun mostrarMensajeGoToHome(mensaje : String){
        dialogInformation = DialogInformation().newInstance()
        dialogInformation.setTitulo(getString(R.string.labelaviso))
        dialogInformation.setContent(mensaje)
        dialogInformation.setDialogInformationListener { this.goToHome() }
        dialogInformation.show(this.fragmentManager, "info")
    }


    /**
     * Copies each measure from the exam into a save request, fills in the quality and the
     * measurement Id, and sends it from a new thread; any exception while building the request is
     * logged and shown as a generic error that leads home.
     */
    private fun guardarMedidasVitals(resultExam: VitalsExamResult?) {
        // The processing overlay is shown on the UI thread because this can be called from an
        // analyzer callback.
        runOnUiThread(Runnable {dialogWaiting.visibility = View.VISIBLE})
        try {
            val vitalsGuardarMedidasRequest = VitalsGuardarMedidasRequest()
            vitalsGuardarMedidasRequest.idpaciente = resultExam!!.idPaciente

            val vitalsMedidas = vitalsGuardarMedidasRequest.nMedida

            // getMeasureType is looked up for each type; the systolic, diastolic, respiration and
            // similar types come from the basic measures added in prepareAndSaveResults.
            vitalsMedidas.Presion_Sistolica__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.PRESION_SISTOLICA).data.toDouble()
            vitalsMedidas.Presion_Diastolica__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.PRESION_DIASTOLICA).data.toDouble()
            vitalsMedidas.Respiracion__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.RESPIRACION).data.toDouble()
            vitalsMedidas.Frecuencia_Cardiaca__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.FRECUENCIA_CARDIACA).data.toDouble()
            vitalsMedidas.Carga_de_Trabajo_Cardiaco__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.CARGA_TRABAJO_CARDIACO).data.toDouble()
            vitalsMedidas.Variabilidad_de_la_Frecuencia_Cardiaca__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.VARIABILIDAD_FRECUENCIA_CARDIACA).data.toDouble()
            vitalsMedidas.Edad_de_la_Piel__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.EDAD_PIEL).data.toDouble()
            vitalsMedidas.IMC__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.IMC).data.toDouble()
            vitalsMedidas.Riesgo_de_Enfermedad_Cardiovascular__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.RIESGO_ENFERMEDAD_CARDIOVASCULAR).data.toDouble()
            vitalsMedidas.Riesgo_Ataque_Corazon__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.RIESGO_ATAQUE_CORAZON).data.toDouble()
            vitalsMedidas.Presion_Arterial_Promedio__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.PRESION_ARTERIAL_PROMEDIO).data.toDouble()
            vitalsMedidas.Presion_del_Pulso__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.PRESION_DEL_PULSO).data.toDouble()
            vitalsMedidas.Riesgo_Derrame_Cerebral__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.RIESGO_DERRAME_CEREBRAL).data.toDouble()
            vitalsMedidas.Capacidad_Vascular__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.CAPACIDAD_VASCULAR).data.toDouble()
            vitalsMedidas.Latidos_Irregulares_por_Minuto__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.LATIDOS_IRREGULARES_POR_MINUTO).data.toDouble()
            vitalsMedidas.Puntaje_Mental__c = VitalsMeasuresUtil.getMeasureType(resultExam,VitalsMeasureType.PUNTAJE_MENTAL).data.toDouble()
            vitalsMedidas.Indice_de_Stress_Mental__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.INDICE_STRESS_MENTAL).data.toDouble()
            vitalsMedidas.Puntaje_Fisico__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.PUNTAJE_FISICO).data.toDouble()
            vitalsMedidas.Puntaje_Fisiologico__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.PUNTAJE_FISIOLOGICO).data.toDouble()
            vitalsMedidas.Puntaje_Riesgos__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.PUNTAJES_RIESGOS).data.toDouble()
            vitalsMedidas.SNR__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.SNR).data.toDouble()
            vitalsMedidas.Puntaje_Vitales__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.PUNTAJE_VITALES).data.toDouble()
            vitalsMedidas.Puntaje_de_Bienestar_General__c = VitalsMeasuresUtil.getMeasureType(resultExam, VitalsMeasureType.PUNTAJE_BIENESTAR_GENERAL).data.toDouble()

            vitalsGuardarMedidasRequest.nMedida.Calidad_Medida__c = resultExam.quality.toString()
            // A null Id or the text "null", which onCreate produces when the medidaId extra is
            // missing, is sent as a null Id.
            vitalsGuardarMedidasRequest.nMedida.Id = if (resultExam.medidaId == null || resultExam.medidaId!!.equals("null")) null else resultExam.medidaId

            // The save request runs on a new thread. Success opens the results screen, and any
            // other outcome shows a dialog that leads home.
            Thread(SaveMeasurementsTask(this, vitalsGuardarMedidasRequest, resultExam)).start()
        }
        catch (ex: Exception){
            try {
                LogManager.Logger.logError("guardarMedidasVitals", ex)
                mostrarMensajeGoToHome(getString(R.string.mensaje_error))
            }
            catch (exception: Exception){
                LogManager.Logger.logError("guardarMedidasVitals", exception)
                mostrarMensajeGoToHome(getString(R.string.mensaje_error))
            }
        }
    }

    /**
     * Normal path: UNKNOWN, then IDLE on resume, CALIBRATING on a Good constraint, COUNTDOWN once
     * exposure is good and Continue was pressed, MEASURING when the countdown ends, and DONE when
     * the duration elapses; stopMeasurement(true) returns to IDLE.
     */
    private enum class STATE {
        UNKNOWN, IDLE, COUNTDOWN, MEASURING, DONE, CALIBRATING
    }

    /**
     * Shared by every instance in the process; restoreConfig, onCreate, initPipeline and
     * onNewIntent overwrite these values.
     */
    companion object {
        const val TAG = "MeasurementActivity"
        /**
         * Loaded from preferences by restoreConfig; null means onCreate shows an error and goes
         * home without building the pipeline.
         */
        var deviceToken:  String? = null
        var SAMPLE_REST_URL =  "https://api.deepaffex.ai:9443"
        var SAMPLE_WS_URL = "wss://api.deepaffex.ai:9080"
        var PARTNER_ID = "Unique ID corresponding to each user"
        var LICENSE_KEY = "YOUR_LICENSE_KEY"
        var STUDY_ID = "YOUR_STUDY_ID"
        var ORG_KEY = "YOUR_ORG_KEY"
        /**
         * Defaults only; onCreate replaces them with the preview resolution or 1280x720.
         */
        var IMAGE_WIDTH = 640.0f
        var IMAGE_HEIGHT = 480.0f
        /**
         * Default length in seconds; recomputed from chunk count and chunk duration in
         * initPipeline and onNewIntent.
         */
        var MEASUREMENT_DURATION = 30.0
        var TOTAL_NUMBER_CHUNKS = 6
        /**
         * Main-thread handler whose pending callbacks and messages stopMeasurement removes.
         */
        val handler = Handler(Looper.getMainLooper())
        val FACE_ENGINE_KEY = "face_engine"
    }
}

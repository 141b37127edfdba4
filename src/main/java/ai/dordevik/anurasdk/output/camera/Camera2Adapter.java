/*
 * Drives one Android Camera2 device for the SDK: it picks a camera by configured id or by lens
 * facing, opens it on its own background HandlerThread, streams YUV_420_888 frames through an
 * ImageReader, and turns each frame into a rotated, optionally mirrored RGBA or BGRA buffer for
 * the listener. The expected order is open, then start, then the lock and exposure setters, and
 * finally close. open and start submit a target state to stateHolder, and setState, called from
 * the camera callbacks, replies with each state reached. The setters edit one shared request
 * builder and resubmit it as the repeating request. The capture callback records the sensor values
 * each result reports, and the setters check those values before they act. close releases the
 * device, thread and reader and resets the per-session frame and rotation state.
 */
package ai.dordevik.anurasdk.output.camera;

import ai.dordevik.anurasdk.camera.CameraAdapter;
import ai.dordevik.anurasdk.camera.CameraAdapterEnhancement;
import ai.dordevik.anurasdk.camera.CameraAdapterListener;
import ai.dordevik.anurasdk.camera.OnYuvAvailableListener;
import ai.dordevik.anurasdk.config.CameraConfiguration;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.output.sync.ValueExchange;
import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.anurasdk.utils.AnuraYUVUtil;
import ai.dordevik.anurasdk.utils.Helpers;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.RggbChannelVector;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Rational;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Camera2Adapter implements CameraAdapter {

    static final String TAG = "Camera2Adapter";

    /**
     * Values stored in state. open accepts only IDLE or CLOSED, start needs OPENED, and stop and
     * the exposure, lock and gain setters need PREVIEWING.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_OPENED = 1;
    static final int STATE_PREVIEWING = 2;
    static final int STATE_CLOSED = 4;

    /**
     * Looper handler of the background thread made in openInternal. Device callbacks, session
     * creation and every repeating request run on it. close sets it to null.
     */
    Handler handler;
    private HandlerThread backgroundThread;
    private CameraConfiguration configuration;
    private CameraManager cameraManager;
    private VideoFormat videoFormat;
    private Context context;
    /**
     * Characteristics of the camera chosen by openInternal. When no camera matched, it holds those
     * of the last id inspected.
     */
    CameraCharacteristics characteristics;
    CameraDevice cameraDevice;
    private Core core;
    String cameraId;
    private Surface previewSurface;
    /**
     * Created by start and then shared by every setter. Each setter changes some keys and
     * resubmits the whole request, so settings from earlier calls stay in effect until they are
     * overwritten.
     */
    CaptureRequest.Builder requestBuilder;
    /**
     * Used to pick a camera when no id is configured, and replaced by the facing of the matched
     * camera when an id is given. It also chooses the automatic flip and the orientation formula
     * in processImage.
     */
    private int lensFacing = CameraCharacteristics.LENS_FACING_FRONT;
    /**
     * Camera state: STATE_IDLE, STATE_OPENED, STATE_PREVIEWING or STATE_CLOSED.
     */
    volatile int state;

    /**
     * Carries state changes between the calls that wait for them (open, start, close) and
     * setState, which replies with each new state.
     */
    ValueExchange<Integer> stateHolder;

    /**
     * The current exposure duration in nanoseconds.
     */
    private long exposureDuration;

    /**
     * Last sensitivity reported by a capture result. It stays -1 until the first result arrives,
     * and setISOAndExposureDuration refuses to act until then.
     */
    private int iso;

    /**
     * The current frame duration in nanoseconds.
     */
    private long frameDuration;

    /**
     * Hardware exposure-time range in nanoseconds, narrowed by the configured runtime limits. It
     * is read only while still null, so it carries over into later opens of the same adapter.
     */
    private Range<Long> exposureRange;

    /**
     * The current AE compensation setting.
     */
    private int aeCompensation;

    /**
     * Compensation range in steps, read again on every open. A range of (0,0) means the device
     * offers no compensation.
     */
    private Range<Integer> aeCompensationRange;

    /**
     * Hardware sensitivity range narrowed by the configured MIN_ISO and MAX_ISO. Like
     * exposureRange, it is read only once per adapter.
     */
    private Range<Integer> isoRange;

    /**
     * Supported target frame-rate ranges. openInternal checks the requested frequency against
     * them.
     */
    private Range<Integer>[] fpsRanges;

    CameraAdapterListener listener;
    private OnYuvAvailableListener yuvListener;
    CameraCaptureSession captureSession;

    /**
     * Hardware level of the matched camera. It is only logged here.
     */
    private int deviceLevel;
    /**
     * Last gains reported by a capture result. resetISOAndExposureDuration puts defaultRgbGains
     * back here.
     */
    private RggbChannelVector rgbGains = new RggbChannelVector(1.0f, 1.0f, 1.0f, 1.0f);
    private RggbChannelVector defaultRgbGains = new RggbChannelVector(1.0f, 1.0f, 1.0f, 1.0f);
    /**
     * Becomes true once any capture result reports color-correction gains. setColorCorrectionGains
     * refuses until then.
     */
    private boolean rgbGainsSupported = false;
    /**
     * Frames seen since the first timestamp, together with firstTimestamp. Both feed the average
     * frame rate and are reset by close.
     */
    private long frameCount;
    private long firstTimestamp = -1;
    /**
     * Cached rotation in degrees computed from the display and sensor. -1 means not yet computed
     * for this open.
     */
    private int orientation = -1;
    /**
     * A value of 0 or more forces that rotation. The default -1 lets processImage derive the
     * rotation.
     */
    private int cameraRotate = -1;
    private int cameraFlip = ADJUST_CAMERA_FLIP_AUTO;
    /**
     * Counts frames handed to the listener. It throttles the timing log in processImage and the
     * capture-result log.
     */
    private long frameIndex = 0;
    /**
     * RGBA or BGRA output, four bytes per pixel. It is set to null by openInternal and allocated
     * on the first frame. The same array is then refilled and passed to the listener for every
     * frame.
     */
    private byte[] outputBuffer = null;
    private AnuraYUVUtil yuvUtil;
    private ImageReader imageReader;
    CameraAdapterEnhancement enhancement;

    public void adjustCameraFlip(int flip) {
        cameraFlip = flip;
    }

    public void adjustCameraRotate(int rotate) {
        cameraRotate = rotate;
    }

    /**
     * Takes the camera id from the configuration's CAMERA_ID startup parameter. The -1 and
     * Integer.MIN_VALUE values mark sensor settings that no capture result has reported yet.
     */
    public Camera2Adapter(CameraConfiguration configuration, Core core, Surface previewSurface) {
        this.configuration = configuration;
        this.context = core.getContext();
        this.core = core;
        core.getWorkerHandler();
        this.stateHolder = new ValueExchange<>(0L);
        this.previewSurface = previewSurface;
        this.cameraId = configuration.getStartupParameter(CameraConfiguration.StartupKey.CAMERA_ID);
        state = STATE_IDLE;
        exposureDuration = -1;
        iso = -1;
        frameDuration = -1;
        aeCompensation = Integer.MIN_VALUE;
    }

    /**
     * When cameraId is non-null, wraps it in a small JSON configuration. For example, "1" gives
     * {"Camera":{"CAMERA_ID":"1"}}. Otherwise it passes a null configuration string, and the rest
     * matches the other constructor.
     */
    public Camera2Adapter(String cameraId, Core core, Surface previewSurface) {

        String config = null;
        if (cameraId != null) {
            config =
                    "{\n" +
                    "   \"Camera\": {\n" +
                    "    \"CAMERA_ID\": \"" + cameraId + "\"\n" +
                    "    } \n" +
                    "} \n";
        }

        configuration = new CameraConfiguration(core.getContext(), config);
        this.context = core.getContext();
        this.core = core;
        core.getWorkerHandler();
        this.stateHolder = new ValueExchange<Integer>(0L);
        this.previewSurface = previewSurface;
        this.cameraId = configuration.getStartupParameter(CameraConfiguration.StartupKey.CAMERA_ID);
        state = STATE_IDLE;
        exposureDuration = -1;
        iso = -1;
        frameDuration = -1;
        aeCompensation = Integer.MIN_VALUE;
    }

    /**
     * Rejects a second open while the camera is open or previewing. Only an ERROR from
     * openInternal fails here, so a WARNING from openInternal still returns OK. yuvUtil is created
     * here, before start can deliver any frame to processImage.
     */
    public AnuraError open(VideoFormat videoFormat, CameraAdapterListener listener) {
        if (state != STATE_IDLE && state != STATE_CLOSED) {
            AnuLogUtil.e(TAG, "Camera " + cameraId + " is already opened");
            return AnuraError.ERROR;
        }

        this.videoFormat = videoFormat;
        this.listener = listener;
        AnuraError status = openInternal(videoFormat);
        if (status == AnuraError.ERROR) {
            return AnuraError.ERROR;
        }

        yuvUtil = new AnuraYUVUtil();
        return AnuraError.OK;
    }

    public CameraConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * It will not close the camera device. It only aborts captures and closes the preview session.
     */
    public AnuraError stop() {
        if (state != STATE_PREVIEWING) {
            AnuLogUtil.e(TAG, "Camera " + cameraId + " is not in previewing state but " + state);
            return AnuraError.ERROR;
        }

        try {
            if (null != captureSession) {
                captureSession.abortCaptures();
                captureSession.close();
            }
        } catch (Exception e) {
            AnuLogUtil.e(TAG, e);
            return AnuraError.ERROR;
        }

        return AnuraError.OK;
    }

    /**
     * Needs the device from openInternal. The request targets the optional preview surface and the
     * ImageReader surface, and the session is created with exactly those surfaces, because a
     * request may target only outputs of its session.
     */
    public AnuraError start() {
        if (state != STATE_OPENED) {
            AnuLogUtil.e(TAG, "Camera " + cameraId + " is not opened yet.");
            return AnuraError.ERROR;
        }

        AnuLogUtil.d(TAG, "start");

        AnuLogUtil.d(TAG, "startCameraPreviewSession");
        try {
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            if (previewSurface != null) {
                requestBuilder.addTarget(previewSurface);
            }
            requestBuilder.addTarget(imageReader.getSurface());

            List<Surface> outputSurfaces = new ArrayList<>();
            if (previewSurface != null) {
                outputSurfaces.add(previewSurface);
            }
            outputSurfaces.add(imageReader.getSurface());
            // Session setup finishes asynchronously on handler. The callback receives this
            // adapter, and the result of start depends on stateHolder receiving STATE_PREVIEWING.
            cameraDevice.createCaptureSession(outputSurfaces, new SessionStateCallback(this), handler);
        } catch (CameraAccessException | NullPointerException e) {
            AnuLogUtil.e(TAG, e);
            return AnuraError.ERROR;
        }

        return stateHolder.submit(STATE_PREVIEWING) ? AnuraError.OK : AnuraError.ERROR;
    }

    /**
     * Focus is not controlled. This always returns OK and sends no request.
     */
    public AnuraError lockFocus(boolean locked) {
        return AnuraError.OK;
    }

    public AnuraError lockWhiteBalance(boolean locked) {
        if (state != STATE_PREVIEWING) {
            AnuLogUtil.e(TAG, "Can not " + (locked ? "lock" : "unlock") + " white balance in wrong state: " + state);
            return AnuraError.ERROR;
        }

        // Only the AWB lock key changes. Any manual exposure or gain keys set earlier are resent
        // with it.
        requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, locked);
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, handler);
        } catch (Exception e) {
            AnuLogUtil.e(TAG, "Can not " + (locked ? "lock" : "unlock") + " white balance: " + e.getMessage(), e);
            return AnuraError.ERROR;
        }

        return AnuraError.OK;
    }

    public AnuraError lockExposure(boolean locked) {
        if (state != STATE_PREVIEWING) {
            AnuLogUtil.e(TAG, "Can not " + (locked ? "lock" : "unlock") + " exposure in wrong state: " + state);
            return AnuraError.ERROR;
        }

        // Sets or clears only the AE lock on the shared builder. Nothing else in the request
        // changes.
        requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, locked);
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, handler);
        } catch (Exception e) {
            AnuLogUtil.e(TAG, "Can not " + (locked ? "lock" : "unlock") + " exposure: " + e.getMessage(), e);
            return AnuraError.ERROR;
        }

        return AnuraError.OK;
    }

    /**
     * Changes only one of the two sensor values per call and keeps the other at the last reported
     * value. For example, with iso 400 and 20 ms current, a request for 400 and 30 ms (max 33 ms)
     * sends 30 ms at ISO 400. A request for 800 and 40 ms clamps to 33 ms, which hits the maximum,
     * so ISO 800 is sent and the exposure time in the builder stays as it was.
     */
    public AnuraError setISOAndExposureDuration(int iso, long exposureDuration) {

        if (state != STATE_PREVIEWING) {
            AnuLogUtil.e(TAG, "Can't set exposure duration in wrong state: " + state);
            return AnuraError.ERROR;
        }

        // Both values come only from capture results. -1 means none has been reported yet.
        if (this.iso == -1 || this.exposureDuration == -1) {
            AnuLogUtil.e(TAG, "Hardware is not able to set ISO or exposure time!");
            return AnuraError.ERROR;
        }

        if (iso != this.iso || exposureDuration != this.exposureDuration) {
            // Increasing means either requested value is above the current one. Otherwise both are
            // at or below their current values.
            boolean increaseSensor = !(iso <= this.iso && exposureDuration <= this.exposureDuration);

            // safe value check
            boolean isoUpperLimit = false;
            boolean exposureDurationUpperLimit = false;
            if (isoRange != null) {
                // Passes the request through Helpers.clampValue with the narrowed range bounds.
                // isoUpperLimit is true when the result lies at or below the lower bound.
                iso = (int)Helpers.clampValue(iso, isoRange.getLower(), isoRange.getUpper());
                isoUpperLimit = iso <= isoRange.getLower();
            } else {
                AnuLogUtil.w(TAG, "Can't get device ISO range.");
            }

            if (exposureRange != null) {
                // exposureDurationUpperLimit is true when the clamped duration reaches the range's
                // upper bound.
                exposureDuration = (long)Helpers.clampValue(exposureDuration, exposureRange.getLower(), exposureRange.getUpper());
                exposureDurationUpperLimit = exposureDuration >= exposureRange.getUpper();
            } else {
                AnuLogUtil.w(TAG, "Can't get device exposure duration range.");
            }


            // Manual exposure mode
            requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
            // AE must be off and unlocked for the manual sensitivity and exposure keys to take
            // effect.
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
            if (increaseSensor) {
                if (exposureDurationUpperLimit) {
                    requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, iso);
                    AnuLogUtil.w("dfx", "Adjust ISO up because exposure time reaches max: " + iso);
                } else {
                    requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureDuration);
                    requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, this.iso);
                }
            } else {
                if (isoUpperLimit) {
                    requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureDuration);
                    AnuLogUtil.w("dfx", "Adjust Exposure down because ISO reaches min\uff1a" + exposureDuration);
                } else {
                    requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, iso);
                    requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, this.exposureDuration);
                }
            }

            // Uses the last reported frame duration, or falls back to the requested frequency. For
            // example, 30 gives 1000000000 / 30 = 33333333 ns.
            requestBuilder.set(CaptureRequest.SENSOR_FRAME_DURATION, this.frameDuration == -1 ? 1000000000L / videoFormat.getFrequency() : this.frameDuration);
            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, handler);
            } catch (Exception e) {
                AnuLogUtil.e(TAG, "Can not set ISO or exposure time: " + e.getMessage(), e);
                return AnuraError.ERROR;
            }
        }

        return AnuraError.OK;
    }

    public Range<Integer> getISORange() {
        return this.isoRange;
    }

    public int getISO() {
        return this.iso;
    }

    public long getExposureDuration() {
        return this.exposureDuration;
    }

    /**
     * Switches back to auto exposure and locks it at the new compensation step. The field
     * aeCompensation is not written here; it follows later capture results, so a repeat call
     * before a result arrives sends the request again.
     */
    public AnuraError setAECompensation(int aeCompensation) {
        if (state != STATE_PREVIEWING) {
            AnuLogUtil.e(TAG, "Can't set exposure duration in wrong state: " + state);
            return AnuraError.ERROR;
        }

        // Integer.MIN_VALUE means no result has reported compensation yet. A null or (0,0) range
        // means the device cannot compensate.
        if (this.aeCompensation == Integer.MIN_VALUE || aeCompensationRange == null || aeCompensationRange.equals(new Range<Integer>(0,0))) {
            AnuLogUtil.e(TAG, "Hardware is not able to set AE compensation!");
            return AnuraError.ERROR;
        }

        if (aeCompensation == this.aeCompensation) {
            return AnuraError.OK;
        }

        // Auto exposure with compensation
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
        requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        // Range.clamp keeps the step inside the device range. For example, with range (-12,12) a
        // request of 20 sends 12.
        requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, aeCompensationRange.clamp(aeCompensation));
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, handler);
        } catch (Exception e) {
            AnuLogUtil.e(TAG, "Can not set AE compensation: " + e.getMessage(), e);
            return AnuraError.ERROR;
        }

        return AnuraError.OK;
    }

    public int getAECompensation() {
        return this.aeCompensation;
    }

    /**
     * Replaces automatic white balance with fixed per-channel gains and locks AE so exposure holds
     * steady while the gains apply.
     */
    public AnuraError setColorCorrectionGains(float gainR, float gainGEven, float gainGOdd, float gainB) {
        if (state != STATE_PREVIEWING) {
            AnuLogUtil.e(TAG, "Can't set exposure duration in wrong state: " + state);
            return AnuraError.ERROR;
        }

        if (!rgbGainsSupported) {
            AnuLogUtil.e(TAG, "Hardware is not able to set RGB gains!");
            return AnuraError.ERROR;
        }

        RggbChannelVector gains = new RggbChannelVector(gainR, gainGEven, gainGOdd, gainB);
        requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);

        // AWB must be off and color correction in TRANSFORM_MATRIX mode, or the device sets the
        // gains itself.
        requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_OFF);

        requestBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, CameraMetadata.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
        requestBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS, gains);

        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, handler);
        } catch (Exception e) {
            AnuLogUtil.e(TAG, "Can not set color correction: " + e.getMessage(), e);
            return AnuraError.ERROR;
        }

        return AnuraError.OK;
    }

    public RggbChannelVector getRGBGains() {
        return this.rgbGains;
    }

    public void setEnhancementInterface(CameraAdapterEnhancement callback) {
        enhancement = callback;
    }

    /**
     * Returns control, AE and AWB to automatic, unlocked with zero compensation. With AE back on,
     * the manual sensor keys left in the builder no longer apply.
     */
    public AnuraError resetISOAndExposureDuration() {
        if (state != STATE_PREVIEWING) {
            AnuLogUtil.e(TAG, "Can't set exposure and ISO in wrong state: " + state);
            return AnuraError.ERROR;
        }

        rgbGains = defaultRgbGains;
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
        requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, handler);
        } catch (Exception e) {
            AnuLogUtil.e(TAG, "Can not set exposure and ISO: " + e.getMessage(), e);
            return AnuraError.ERROR;
        }

        return AnuraError.OK;
    }

    /**
     * If the camera is not opened before closing, it will do nothing to the camera system.
     */
    public AnuraError close() {
        if (state == STATE_CLOSED) {
            AnuLogUtil.e(TAG, "Camera " + cameraId + " is already closed.");
            return AnuraError.ERROR;
        }

        AnuLogUtil.d(TAG, "Camera: " + cameraId + " is closing...");
        if (null != cameraDevice) {
            cameraDevice.close();
            // onClosed from stateCallback replies with STATE_CLOSED through setState.
            stateHolder.submit(STATE_CLOSED);
            cameraDevice = null;
        }

        try {
            if (backgroundThread != null) {
                backgroundThread.quitSafely();
                backgroundThread.join();
                backgroundThread = null;
            }

            handler = null;
        } catch (Exception e) {
            AnuLogUtil.e(TAG, "Thread: " + backgroundThread.getName() + "on error: " + e.getMessage(), e);
        }

        AnuLogUtil.d(TAG, "Camera : " + cameraId + " is closed with its thread shutdown");

        if (imageReader != null) {
            // The listener is cleared first so that no further frame reaches processImage once the
            // reader closes.
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        // This forces the next open to recompute rotation from the display at that time, and to
        // measure its frame rate from its own first frame.
        orientation = -1;
        frameCount = 0;
        firstTimestamp = -1;
        return AnuraError.OK;
    }

    /**
     * Runs on the camera handler thread. The volatile write makes the new state visible to callers
     * on other threads before any waiting submit is answered and the listener is told.
     */
    void setState(int newState) {
        state = newState;
        stateHolder.reply(newState);
        if (listener != null) {
            listener.onStateChange(newState);
        }
    }

    /**
     * Picks the camera, reads and narrows its ranges, checks the target frame rate, creates the
     * ImageReader and then opens the device. Success depends on stateHolder receiving STATE_OPENED
     * from onOpened.
     */
    private AnuraError openInternal(VideoFormat videoFormat) {
        AnuLogUtil.d(TAG, "openInternal");
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        handler = new Handler(backgroundThread.getLooper());
        String bestFitCameraId = null;
        outputBuffer = null;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String targetId = cameraId;

        // Find the camera; if none matches, the last inspected id is kept
        try
        {
            // With a configured id, stops at the id that matches ignoring case. Without one, stops
            // at the first camera whose facing equals lensFacing. For example, ids "0" (back) and
            // "1" (front) with the default front facing select "1".
            for (String id: cameraManager.getCameraIdList())
            {
                bestFitCameraId = id;
                characteristics = Objects.requireNonNull(cameraManager.getCameraCharacteristics(id));
                int currentDeviceLevel = Objects.requireNonNull(characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));

                int currentCameraFacing = Objects.requireNonNull(characteristics.get(CameraCharacteristics.LENS_FACING));
                if (targetId != null)
                {
                    if (targetId.equalsIgnoreCase(id))
                    {
                        deviceLevel = currentDeviceLevel;
                        lensFacing = currentCameraFacing;
                        break;
                    }
                }
                else if (lensFacing == currentCameraFacing)
                {
                    deviceLevel = currentDeviceLevel;
                    break;
                }
            }
        }
        catch (CameraAccessException | NullPointerException e)
        {
            AnuLogUtil.e(TAG, e);
        }

        cameraId = bestFitCameraId;
        AnuLogUtil.d(TAG, "Best fit camera id is: " + cameraId + " len facing: " + lensFacing + " device level: " + deviceLevel);
        if (cameraId == null || characteristics == null) {
            AnuLogUtil.e(TAG, "Failed to find camera!");
            return AnuraError.ERROR;
        }

        if (isoRange == null) {
            isoRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            if (isoRange != null) {
                AnuLogUtil.d(TAG, "Hardware ISO max: " + isoRange.getUpper() + " - min: " + isoRange.getLower());
                // override ISO runtime limit
                isoRange = new Range<Integer>(
                        Math.max(isoRange.getLower(), configuration.getRuntimeParameterInt(CameraConfiguration.RuntimeKey.MIN_ISO)),
                        Math.min(isoRange.getUpper(), configuration.getRuntimeParameterInt(CameraConfiguration.RuntimeKey.MAX_ISO))
                );
                AnuLogUtil.d(TAG, "ISO max: " + isoRange.getUpper() + " - min: " + isoRange.getLower());
            }
        }

        if (exposureRange == null) {
            exposureRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            if (exposureRange != null) {
                AnuLogUtil.d(TAG, "Hardware Exposure max: " + exposureRange.getUpper() + " - min: " + exposureRange.getLower());
                // override exposure runtime limit
                exposureRange = new Range<Long>(
                        Math.max(exposureRange.getLower(), configuration.getRuntimeParameterInt(CameraConfiguration.RuntimeKey.MIN_EXPOSURE_TIME)),
                        Math.min(exposureRange.getUpper(), configuration.getRuntimeParameterInt(CameraConfiguration.RuntimeKey.MAX_EXPOSURE_TIME))
                );
                AnuLogUtil.d(TAG, "Exposure max: " + exposureRange.getUpper() + " - min: " + exposureRange.getLower());
            }
        }

        aeCompensationRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        Rational aeCompensationStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        if (aeCompensationRange != null) {
            AnuLogUtil.d(TAG, "Hardware AE compensation max: " + aeCompensationRange.getUpper() + " - min: " + aeCompensationRange.getLower() + " with step: " + aeCompensationStep.floatValue());
        }

        if (fpsRanges == null) {
            fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (fpsRanges != null) {
                for (Range<Integer> range : fpsRanges) {
                    AnuLogUtil.d(TAG, "FPS range max: " + range.getUpper() + " - min: " + range.getLower());
                }
            }
        }

        //Check if target frame rate is supported
        int targetFrameRate = videoFormat.getFrequency();
        boolean frameRateSupported = false;

        if (fpsRanges != null) {
            for (Range<Integer> range : fpsRanges) {
                if (targetFrameRate >= range.getLower() && targetFrameRate <= range.getUpper()) {
                    frameRateSupported = true;
                    break;
                }
            }
        }

        if (frameRateSupported == false) {
            AnuLogUtil.w(TAG, "Target frame rate: " + videoFormat.getFrequency() + " is not supported.");
            return AnuraError.WARNING;
        }

        final Camera2Adapter adapter = this;
        // Two buffers paired with acquireLatestImage means older pending frames are dropped. The
        // listener runs on the core worker handler rather than the camera thread.
        imageReader = ImageReader.newInstance(videoFormat.getWidth(), videoFormat.getHeight(), ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(reader -> {
            adapter.processImage(videoFormat, reader);
        }, core.getWorkerHandler());

        // Open camera
        try
        {
            cameraManager.openCamera(cameraId, stateCallback, handler);
        }
        catch (Exception e) {
            AnuLogUtil.e(TAG, e.getMessage(), e);
            return AnuraError.ERROR;
        }

        // onOpened calls setState(STATE_OPENED), which is the reply this submit depends on.
        if (stateHolder.submit(STATE_OPENED)) {
            return AnuraError.OK;
        }
        else {
            AnuLogUtil.w(TAG, "The camera may not be opened!");
        }

        return AnuraError.WARNING;
    }

    /**
     * Every frame updates the frame-rate average. Without a listener, the frame is counted and
     * closed without conversion. The image is closed after all consumers return, since the reader
     * holds only two.
     */
    private void processImage(VideoFormat videoFormat, ImageReader imageReader) {
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            return;
        }

        frameCount++;
        long timestampNs = image.getTimestamp();
        if (firstTimestamp < 0) {
            firstTimestamp = timestampNs;
        }
        if (firstTimestamp != timestampNs) {
            // Average rate since the first frame. Example: the 31st frame arriving 1,000,000,000
            // ns after the first gives 30 * 1e9 / 1e9 = 30.0, as the first frame only opens the
            // first interval.
            float frameRate = (frameCount - 1) * 1E9f / (timestampNs - firstTimestamp);
            if (listener != null) {
                listener.onFrameRateEvent(frameRate);
            }
        }

        if (listener != null) {
            long now = System.currentTimeMillis();
            // Automatic flip mirrors front-facing cameras only; otherwise only a set flip flips.
            boolean flip = cameraFlip != ADJUST_CAMERA_FLIP_AUTO ? cameraFlip == ADJUST_CAMERA_FLIP_FLIP : lensFacing == CameraCharacteristics.LENS_FACING_FRONT;
            int rotate = cameraRotate;

            if (rotate < 0) {
                // Computed once per open and cached in orientation. close resets it so the next
                // open reads the display again.
                if (orientation < 0) {
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int deviceOrientation = windowManager.getDefaultDisplay().getRotation();
                    int displayRotation = 0;
                    switch (deviceOrientation) {
                        case Surface.ROTATION_0: displayRotation = 0; break;
                        case Surface.ROTATION_90: displayRotation = 90; break;
                        case Surface.ROTATION_180: displayRotation = 180; break;
                        case Surface.ROTATION_270: displayRotation = 270; break;
                    }

                    int sensorOrientation = 0;
                    try {
                        sensorOrientation = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SENSOR_ORIENTATION);
                    } catch (CameraAccessException e) {
                        AnuLogUtil.e(TAG, e);
                    }
                    if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                        // For a front camera with sensor 270 and display 0: (360 - 270) % 360 =
                        // 90. For a back camera with sensor 90 and display 90: (90 - 90 + 360) %
                        // 360 = 0.
                        orientation = (360 - (sensorOrientation + displayRotation) % 360) % 360;
                    }
                    else {
                        orientation = (sensorOrientation - displayRotation + 360) % 360;
                    }
                }

                rotate = orientation;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            // A quarter turn swaps the sides, so a 640x480 frame rotated by 90 is delivered as
            // 480x640.
            if (rotate == 90 || rotate == 270) {
                width = image.getHeight();
                height = image.getWidth();
            }
            if (outputBuffer == null) {
                // Sized from the first frame after open. For example, 480x640 needs 480 * 640 * 4
                // = 1,228,800 bytes.
                outputBuffer = new byte[width * height * 4];
            }

            byte[] yuvBuffer = yuvUtil.preHandleYUV420(image, flip, rotate);
            // The converter is chosen from the pair of target color format and source YUV format.
            // BGRA with a YUV source, or RGBA with any other source, uses yuv420ToBGRA. The other
            // two pairs use yuv420ToRGBA.
            if (videoFormat.getColorFormat() == VideoFormat.ColorFormat.BGRA) {
              if (videoFormat.getSrcYUVFormat() == VideoFormat.YUVFormat.YUV) {
                  AnuraYUVUtil.yuv420ToBGRA(yuvBuffer, outputBuffer, width, height, false, 0);
              } else {
                  AnuraYUVUtil.yuv420ToRGBA(yuvBuffer, outputBuffer, width, height, false, 0);
              }
            }
            else {
                if (videoFormat.getSrcYUVFormat() == VideoFormat.YUVFormat.YUV) {
                    AnuraYUVUtil.yuv420ToRGBA(yuvBuffer, outputBuffer, width, height, false, 0);
                } else {
                    AnuraYUVUtil.yuv420ToBGRA(yuvBuffer, outputBuffer, width, height, false, 0);
                }
            }

            if (frameIndex++ % 30 == 0) {
                AnuLogUtil.d(TAG, "width=" + width + " height=" + height + " yuvConverter.processImage Time cost=" + (System.currentTimeMillis() - now));
            }
            // All consumers receive the capture timestamp in nanoseconds. The YUV listener and
            // enhancement get the pre-handled YUV buffer, which is already flipped and rotated.
            listener.onVideoFrameCaptured(outputBuffer, width, height, image.getTimestamp());
            if (yuvListener != null) {
                yuvListener.onYuvAvailable(yuvBuffer, width, height, image.getTimestamp());
            }
            if (enhancement != null) {
                enhancement.onYuvAvailable(yuvBuffer, width, height, image.getTimestamp());
            }
        }

        image.close();
    }

    /**
     * Returns the preferred value if the given characteristic lists it, otherwise the last listed value,
     * or 0 when the characteristic is not available.
     */
    int selectAvailableMode(CameraCharacteristics.Key<int[]> key, int preferred) {
        int[] modes = characteristics.get(key);
        if (modes != null) {
            for (int mode : modes) {
                if (mode == preferred) {
                    return mode;
                }
            }
            return modes[modes.length - 1];
        }
        return 0;
    }

    public void setOnYuvAvailableListener(OnYuvAvailableListener listener) {
        yuvListener = listener;
    }
    /**
     * Runs on handler. onOpened and onClosed are the only places that call setState for opening
     * and closing the device.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            AnuLogUtil.d(TAG, "Camera: " + cameraId + " onOpened!");
            Camera2Adapter.this.cameraDevice = cameraDevice;
            setState(STATE_OPENED);
        }

        @Override
        public void onClosed(CameraDevice camera) {
            // Ignores close events from a device that is no longer the current one, so a late
            // callback cannot change the state of a newer open.
            if (Camera2Adapter.this.cameraDevice == camera) {
                AnuLogUtil.d(TAG, "Camera: " + cameraId + " onClose!");
                Camera2Adapter.this.cameraDevice = null;
                captureSession = null;
                setState(STATE_CLOSED);
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            // The device is closed; onClosed then moves to STATE_CLOSED, so it can be opened again.
            AnuLogUtil.d(TAG, "Camera: " + cameraId + " onDisconnected!");
            cameraDevice.close();
        }

        // The error code is only implied by the log. Closing here leads to onClosed, which moves
        // the adapter to STATE_CLOSED.
        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            AnuLogUtil.d(TAG, "Camera: " + cameraId + " onError!");
            cameraDevice.close();
        }
    };

    /**
     * A {@link CameraCaptureSession.CaptureCallback} that handles events on camera preview.
     */
    CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        // Partial results are ignored. Sensor values are read only from complete results.
        @Override
        public void onCaptureProgressed(
                CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        }

        @Override
        public void onCaptureCompleted(
                CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // Capture results are the only source of the current sensor values. The setters refuse
            // to act while iso or exposureDuration are still -1 or aeCompensation is still
            // Integer.MIN_VALUE (-1 is a valid step), and setColorCorrectionGains refuses while no
            // gains have been reported.
            if (result.get(CaptureResult.SENSOR_SENSITIVITY) != null) {
                iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
            }
            if (result.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null)
                exposureDuration = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);

            if (result.get(CaptureResult.SENSOR_FRAME_DURATION) != null)
                frameDuration = result.get(CaptureResult.SENSOR_FRAME_DURATION);

            if (result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION) != null)
                aeCompensation = result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);

            if (result.get(CaptureResult.COLOR_CORRECTION_GAINS) != null) {
                RggbChannelVector gains = result.get(CaptureResult.COLOR_CORRECTION_GAINS);
                if (gains != null) {
                    rgbGainsSupported = true;
                    rgbGains = gains;
                    if (defaultRgbGains == null) {
                        defaultRgbGains = rgbGains;
                    }
                }
            }

            // frameIndex is advanced by processImage on another thread, so several consecutive
            // results can log while it stays on a multiple of 10.
            if (frameIndex % 10L == 0L) {
                AnuLogUtil.d("dfx", "capturedISO=" + iso + " capturedExposureDuration=" + exposureDuration + " capturedFrameDuration=" + frameDuration + " capturedGains=" + rgbGains + " capturedAECompensation=" + aeCompensation);
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                Integer awbState = result.get(CaptureResult.CONTROL_AWB_STATE);
                AnuLogUtil.d(TAG, "control_af_state=" + afState + " control_ae_state=" + aeState + " control_awb_state=" + awbState);
            }
        }
    };
}

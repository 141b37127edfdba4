/*
 * Each test registers a fake front camera with Robolectric's camera service and opens and starts
 * the adapter on it. It then drives the adapter's private callbacks, fields and processImage
 * through reflection, as the device would. The shared listener records every state change and
 * frame rate into lists that the test then checks. The lists are copy-on-write because the adapter
 * reports from the camera's thread while the test thread reads them. Each test gets its own Core
 * from previewingFrontCamera and closes it at its end.
 */
package ai.dordevik.anurasdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.dordevik.anurasdk.camera.CameraAdapter;
import ai.dordevik.anurasdk.camera.CameraAdapterListener;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.error.AnuraError;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.util.Range;
import android.util.Rational;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The SDK's Camera2 adapter on the device's (Robolectric's) camera service. */
@RunWith(RobolectricTestRunner.class)
public class Camera2AdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<Float> frameRates = new CopyOnWriteArrayList<>();

    /**
     * Set by previewingFrontCamera, so it holds the Core of the test that is running.
     */
    private Core core;

    private static VideoFormat format() {
        return new VideoFormat(VideoFormat.ColorFormat.BGRA, 30, 480, 640);
    }

    /** The device's front camera, with AE compensation steps from -2 to 2, opened and previewing through the adapter. */
    private CameraAdapter previewingFrontCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // The only target frame-rate range this camera advertises is 15 to 30.
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 30)});
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-2, 2));
        // With a step of 1/2 EV, the compensation range of -2 to 2 steps spans -1 to +1 EV.
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 2));
        // The id "1" registered here must match the one passed to createAndroidCamera2Adapter
        // below.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", characteristics);
        core = Core.createAnuraCore(context);
        CameraAdapter adapter = CameraAdapter.createAndroidCamera2Adapter("1", core, null);
        // Because open and start are asserted OK here, every test begins with OPENED and
        // PREVIEWING already recorded in states.
        assertEquals(AnuraError.OK, adapter.open(format(), listener));
        assertEquals(AnuraError.OK, adapter.start());
        return adapter;
    }

    @Test
    public void theFrontCameraOpensPreviewsAndCloses() throws Exception {
        CameraAdapter adapter = previewingFrontCamera();
        assertEquals(AnuraError.OK, adapter.close());
        assertEquals(List.of(CameraAdapter.OPENED_STATE, CameraAdapter.PREVIEWING_STATE, CameraAdapter.CLOSED_STATE), states);
        core.close();
    }

    @Test
    public void aCompensationOfMinusOneCanBeChangedAndResetAndACameraTakenByAnotherAppClosesAndOpensAgain() throws Exception {
        CameraAdapter adapter = previewingFrontCamera();
        CameraCaptureSession.CaptureCallback results = ReflectionHelpers.getField(adapter, "captureCallback");
        // A completed capture reporting compensation -1 goes to the adapter's own callback as if
        // the device had sent it; the session and request are null because only the result is
        // supplied.
        results.onCaptureCompleted(null, null, TotalCaptureResultBuilder.newBuilder().set(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, -1).build());
        assertEquals(AnuraError.OK, adapter.setAECompensation(0));
        // the reset gives the exposure back to the device
        assertEquals(AnuraError.OK, adapter.resetISOAndExposureDuration());
        assertEquals(false, ((CaptureRequest.Builder) ReflectionHelpers.getField(adapter, "requestBuilder")).get(CaptureRequest.CONTROL_AE_LOCK));

        CameraDevice.StateCallback device = ReflectionHelpers.getField(adapter, "stateCallback");
        // Reports a disconnect for the adapter's current device, as happens when another app takes
        // the camera.
        device.onDisconnected(ReflectionHelpers.getField(adapter, "cameraDevice"));
        // Waits at most 100 rounds of 20 ms, two seconds in all, for CLOSED to become the last
        // recorded state.
        for (int i = 0; i < 100 && states.get(states.size() - 1) != CameraAdapter.CLOSED_STATE; i++) {
            Thread.sleep(20);   // the device closes on the camera's thread
        }
        // The int cast makes both arguments primitive, so they are compared as numbers.
        assertEquals(CameraAdapter.CLOSED_STATE, (int) states.get(states.size() - 1));
        assertEquals(AnuraError.OK, adapter.open(format(), listener));
        core.close();
    }

    @Test
    public void aCameraOpenedAgainTakesItsFrameRateFromItsOwnFrames() throws Exception {
        CameraAdapter adapter = previewingFrontCamera();
        // This frame leaves a timestamp from the first session behind; the rate checked below has
        // to come from the two frames taken after the reopen.
        frame(adapter);
        assertEquals(AnuraError.OK, adapter.close());
        assertEquals(AnuraError.OK, adapter.open(format(), listener));
        assertEquals(AnuraError.OK, adapter.start());
        frame(adapter);
        frame(adapter);
        // the reader stamps its frames 1, 2, ... ns: one frame a nanosecond
        assertEquals(1E9f, frameRates.get(frameRates.size() - 1), 1f);
        core.close();
    }

    /** One frame through the adapter's reader, taken on this thread; the fake image has no pixels, so the frame ends after its rate. */
    private static void frame(CameraAdapter adapter) {
        ImageReader reader = ReflectionHelpers.getField(adapter, "imageReader");
        // Removing the listener keeps the adapter from taking the posted image on its own thread,
        // so only the call below processes it.
        reader.setOnImageAvailableListener(null, null);
        Surface surface = reader.getSurface();
        // Locking and posting an empty canvas on the reader's surface makes the shadow reader
        // queue one image.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        try {
            ReflectionHelpers.callInstanceMethod(adapter, "processImage", ClassParameter.from(VideoFormat.class, format()), ClassParameter.from(ImageReader.class, reader));
        } catch (RuntimeException noPixels) {
            // Closes each image the shadow reader still holds open, so later frames stay within
            // the reader's image limit; the loop runs over a copy in case closing removes images
            // from that list.
            List<Image> opened = ReflectionHelpers.getField(Shadow.extract(reader), "openedImages");
            new ArrayList<>(opened).forEach(Image::close);
        }
    }

    /**
     * This field is declared after the methods but is initialised with the instance, before any
     * test runs; the frame bytes it receives are ignored.
     */
    private final CameraAdapterListener listener = new CameraAdapterListener() {
        @Override
        public void onStateChange(int newState) {
            states.add(newState);
        }

        @Override
        public void onFrameRateEvent(float frameRate) {
            frameRates.add(frameRate);
        }

        @Override
        public void onVideoFrameCaptured(byte[] data, int width, int height, long timestamp) {
        }
    };
}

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
import android.hardware.camera2.CameraManager;
import android.util.Range;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The SDK's Camera2 adapter on the device's (Robolectric's) camera service. */
@RunWith(RobolectricTestRunner.class)
public class Camera2AdapterTest {

    @Test
    public void theFrontCameraOpensPreviewsAndCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 30)});
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", characteristics);

        Core core = Core.createAnuraCore(context);
        CameraAdapter adapter = CameraAdapter.createAndroidCamera2Adapter("1", core, null);
        List<Integer> states = new CopyOnWriteArrayList<>();
        CameraAdapterListener listener = new CameraAdapterListener() {
            @Override
            public void onStateChange(int newState) {
                states.add(newState);
            }

            @Override
            public void onFrameRateEvent(float frameRate) {
            }

            @Override
            public void onVideoFrameCaptured(byte[] data, int width, int height, long timestamp) {
            }
        };

        assertEquals(AnuraError.OK, adapter.open(new VideoFormat(VideoFormat.ColorFormat.BGRA, 30, 480, 640), listener));
        assertEquals(AnuraError.OK, adapter.start());
        assertEquals(AnuraError.OK, adapter.close());
        assertEquals(List.of(CameraAdapter.OPENED_STATE, CameraAdapter.PREVIEWING_STATE, CameraAdapter.CLOSED_STATE), states);
        core.close();
    }
}

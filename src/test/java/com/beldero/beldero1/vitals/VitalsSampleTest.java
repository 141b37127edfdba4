/*
 * Runs the SDK's sample screen against a local licence server with an old token. It waits for the
 * licence-expired toast, shows the measurement button refusing to go on while Robolectric has no
 * camera, then adds a front camera, picks it in the settings screen and checks that the
 * measurement intent carries its id. The activity controller is kept so the intent settings starts
 * on its way back can be delivered to the same sample instance.
 */
package com.beldero.beldero1.vitals;

import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;
import android.util.Size;
import android.view.ViewGroup;

import com.beldero.beldero1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import deepaffex.DeepAffexServer;

/** The measurement SDK's sample screen: licence status, camera check, camera settings. */
@RunWith(RobolectricTestRunner.class)
public class VitalsSampleTest {

    @Test
    public void theSampleHearsTheLicenceRefusedChecksTheCameraAndLaunchesWithTheCameraChosenInItsSettings() throws Exception {
        DeepAffexServer nura = DeepAffexServer.start();
        // Only the REST URL and an old token are set; the sample then reports the licence state
        // from the server's answer.
        RuntimeEnvironment.getApplication().getSharedPreferences("nura_sample_config", Context.MODE_PRIVATE).edit()
                .putString("rest_server_key", nura.restUrl()).putString("device_token", "old-token").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity sample = controller.get();
        // The toast arrives asynchronously, after the server has answered.
        waitFor(() -> "License expired".equals(ShadowToast.getTextOfLatestToast()));

        sample.findViewById(R.id.go_measuremnt_btn).performClick();   // Robolectric's camera service: no camera yet
        assertEquals("Camera does not support", ShadowToast.getTextOfLatestToast());

        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(30, 30)});
        // Beside facing and frame rate, the camera gets one YUV output of 640 by 480 in its stream
        // configuration map.
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        shadowOf((CameraManager) sample.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        // The camera-choice menu item starts the settings screen, built here from that intent.
        shadowOf(sample).clickMenuItem(R.id.action_camera_choice);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(sample).getNextStartedActivity()).setup().get();
        ViewGroup choices = (ViewGroup) settings.getSupportFragmentManager().getFragments().get(0).getView();
        ((ViewGroup) choices.getChildAt(0)).getChildAt(0).performClick();   // camera "1"
        // Back makes settings start the sample again; newIntent delivers that intent to the
        // existing sample so it picks up the chosen camera.
        settings.onBackPressed();
        controller.newIntent(shadowOf(settings).getNextStartedActivity());

        sample.findViewById(R.id.go_measuremnt_btn).performClick();
        Intent measurement = shadowOf(sample).getNextStartedActivity();
        assertEquals(VitalsMeasurementActivity.class.getName(), measurement.getComponent().getClassName());
        // The chosen camera travels in the cameraId extra.
        assertEquals("1", measurement.getStringExtra("cameraId"));
        nura.stop();
    }
}

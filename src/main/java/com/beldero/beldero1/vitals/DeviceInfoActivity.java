/*
 * Collects the device's manufacturer, model, Android release, API level and supported ABIs, then
 * one entry per camera CameraCapability reports. The text is shown in a scrolling TextView.
 */
package com.beldero.beldero1.vitals;

import android.os.Build;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import ai.dordevik.anurasdk.camera.CameraCapability;
import ai.dordevik.anurasdk.camera.CameraInfo;

import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;

import java.util.Arrays;

/**
 * The sample's device information: the device and what its cameras offer the measurement.
 */
public class DeviceInfoActivity extends KioskModeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first lines read like "Maker / Model", "Android 13 (API 33)" and "ABIs: [arm64-v8a,
        // armeabi-v7a]".
        StringBuilder info = new StringBuilder()
                .append(Build.MANUFACTURER).append(" / ").append(Build.MODEL)
                .append("\nAndroid ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")")
                .append("\nABIs: ").append(Arrays.toString(Build.SUPPORTED_ABIS));
        // Each camera appears as its own toString, separated from the previous entry by a blank
        // line.
        for (CameraInfo cameraInfo : CameraCapability.createCameraCapabilityInstance(this).getCameraInfos())
            info.append("\n\n").append(cameraInfo);
        TextView text = new TextView(this);
        text.setText(info);
        // The ScrollView holds the single TextView, so a long camera list can scroll.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}

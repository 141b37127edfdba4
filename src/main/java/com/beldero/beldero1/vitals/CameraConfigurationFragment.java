/*
 * Builds in code a radio list of the device's cameras and a 1280x720 check box. Each choice is
 * written straight into the bundle the host activity's intent carries under "CAMERA_BUNDLE_KEY".
 * Nothing is copied: the fragment changes that bundle in place, and whatever later passes the
 * intent's extras on carries the edits with it.
 */
package com.beldero.beldero1.vitals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import ai.dordevik.anurasdk.camera.CameraCapability;
import ai.dordevik.anurasdk.camera.CameraInfo;

/**
 * Chooses the camera ("cameraId") and the 1280x720 resolution ("cameraResolution") in the bundle
 * the sample's main screen sent under "CAMERA_BUNDLE_KEY".
 */
public class CameraConfigurationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle is required. If the intent lacks it, cameraBundle is null and the first
        // getString call below throws.
        final Bundle cameraBundle = requireActivity().getIntent().getBundleExtra("CAMERA_BUNDLE_KEY");
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        RadioGroup cameras = new RadioGroup(getContext());
        for (final CameraInfo cameraInfo : CameraCapability.createCameraCapabilityInstance(getContext()).getCameraInfos()) {
            RadioButton camera = new RadioButton(getContext());
            camera.setText(cameraInfo.cameraId + " " + cameraInfo.cameraFacing);
            cameras.addView(camera);
            // Only the button whose id equals the stored "cameraId" starts checked. If no id is
            // stored, no button is checked.
            camera.setChecked(cameraInfo.cameraId.equals(cameraBundle.getString("cameraId")));
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Written on click, not on check change, so the initial setChecked above never
                    // rewrites the bundle.
                    cameraBundle.putString("cameraId", cameraInfo.cameraId);
                }
            });
        }
        list.addView(cameras);
        CheckBox highResolution = new CheckBox(getContext());
        highResolution.setText("1280x720");
        // A missing "cameraResolution" reads as false, so the box then starts unchecked.
        highResolution.setChecked(cameraBundle.getBoolean("cameraResolution"));
        highResolution.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is registered after the initial setChecked, so only user toggles
                // write the flag.
                cameraBundle.putBoolean("cameraResolution", isChecked);
            }
        });
        list.addView(highResolution);
        return list;
    }
}

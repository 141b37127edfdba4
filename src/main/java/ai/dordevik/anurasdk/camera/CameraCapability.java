/*
 * Lists cameras as CameraInfo records, either all of them or those matching an integer criteria
 * value, and builds the implementation suited to the running platform.
 */
package ai.dordevik.anurasdk.camera;

import ai.dordevik.anurasdk.output.camera.Camera2Capability;
import ai.dordevik.anurasdk.output.camera.NullCameraCapability;

import android.content.Context;
import android.os.Build;

import java.util.List;

public interface CameraCapability {
    List<CameraInfo> getAnuraSupportedCameras(int  accessPointCriteria);
    List<CameraInfo> getCameraInfos();

    /**
     * Create Instance of Camera Capability
     */
    static CameraCapability createCameraCapabilityInstance(Context context) {
        // The Camera2 API starts at API level 21 (Lollipop), so older devices get the null
        // implementation instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return new Camera2Capability(context);
        else
            return new NullCameraCapability(context);
    }
}

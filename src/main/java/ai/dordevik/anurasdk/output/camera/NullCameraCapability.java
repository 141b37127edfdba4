/*
 * Implements the camera capability interface with no behavior: the context is ignored and both
 * queries return null instead of a list, so callers must check for null.
 */
package ai.dordevik.anurasdk.output.camera;

import ai.dordevik.anurasdk.camera.CameraCapability;
import ai.dordevik.anurasdk.camera.CameraInfo;

import android.content.Context;

import java.util.List;

public class NullCameraCapability implements CameraCapability{

  public NullCameraCapability(Context context) {
  }

  @Override
  public List<CameraInfo> getCameraInfos() {
    return null;
  }

  @Override
  public List<CameraInfo> getAnuraSupportedCameras(int limitations) {
    return null;
  }
}

/*
 * Reacts to capture-session lifecycle events for the owning Camera2Adapter, whose fields it reads
 * and writes directly. On configuration it stores the session, fills the adapter's shared request
 * builder with preview settings and starts a repeating request. On close it clears the session and
 * steps the adapter's state back.
 */
package ai.dordevik.anurasdk.output.camera;

import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

class SessionStateCallback extends CameraCaptureSession.StateCallback {
  /**
   * Adapter whose session, request builder, state, callback and handler this object shares and
   * updates.
   */
  final Camera2Adapter controller;

  SessionStateCallback(Camera2Adapter controller) {
    this.controller = controller;
  }

  @Override
  public void onConfigured(CameraCaptureSession session) {
    AnuLogUtil.d(Camera2Adapter.TAG, MessageUtils.startBuilder("Camera: ").append(controller.cameraId).append(" session onConfigured!").toString());
    controller.captureSession = session;

    CaptureRequest.Builder requestBuilder = controller.requestBuilder;
    // Auto exposure and white balance are unlocked and face-priority scene mode is requested; face
    // detection and optical stabilization get whatever selectAvailableMode returns when asked for
    // FULL and ON.
    requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
    requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
    requestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_FACE_PRIORITY);
    requestBuilder.set(
        CaptureRequest.STATISTICS_FACE_DETECT_MODE,
        controller.selectAvailableMode(
            CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES,
            CameraMetadata.STATISTICS_FACE_DETECT_MODE_FULL));
    requestBuilder.set(CaptureRequest.EDGE_MODE, CameraMetadata.EDGE_MODE_OFF);
    requestBuilder.set(
        CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
        controller.selectAvailableMode(
            CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION,
            CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON));

    requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
    requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);

    // The enhancement hook runs after all defaults and before build, so any value it sets on the
    // builder overrides the ones above.
    if (controller.enhancement != null) {
      controller.enhancement.onConfigureCamera(requestBuilder);
    }
    CaptureRequest previewRequest = requestBuilder.build();

    if(controller.captureSession != null) {
      try {
        // Previewing is set before the repeating request starts. If the camera rejects it, state
        // drops back to opened and the session is dropped so it is not reused.
        controller.setState(Camera2Adapter.STATE_PREVIEWING);
        controller.captureSession.setRepeatingRequest(previewRequest, controller.captureCallback, controller.handler);
      } catch (CameraAccessException e) {
        controller.state = Camera2Adapter.STATE_OPENED;
        controller.captureSession = null;
        AnuLogUtil.e(Camera2Adapter.TAG, e);
      }
    }
  }

  /**
   * Only logs; captureSession and state are left unchanged.
   */
  @Override
  public void onConfigureFailed(CameraCaptureSession session) {
    AnuLogUtil.d(Camera2Adapter.TAG, MessageUtils.startBuilder("Camera: ").append(controller.cameraId).append(" session onConfigureFailed!").toString());
  }

  @Override
  public void onClosed(CameraCaptureSession session) {
    // Only the adapter's current session is cleared, so a late close of a replaced session does
    // not wipe out a newer one.
    if (controller.captureSession == session) {
      controller.captureSession = null;
      // Previewing stopped is always reported first; if cameraDevice is still set, state then
      // moves on to opened.
      controller.setState(Camera2Adapter.PREVIEWING_STOPPED);
      if(controller.cameraDevice != null){
        controller.setState(Camera2Adapter.STATE_OPENED);
      }
    }
  }
}

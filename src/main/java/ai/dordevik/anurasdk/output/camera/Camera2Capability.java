/*
 * Enumerates the device's Camera2 cameras, reads each one's facing, hardware level, ISO, exposure
 * and frame-rate ranges and YUV_420 output sizes into CameraInfo records, and filters those
 * records by a bit mask of requirements. getCameraInfos fills and caches the list, and
 * getAnuraSupportedCameras calls it and keeps only the cameras that pass every check selected in
 * the mask. The CameraManager obtained in the constructor is the only route to the hardware. Most
 * failures are logged and leave the affected field at a fallback instead of being thrown.
 */
package ai.dordevik.anurasdk.output.camera;

import ai.dordevik.anurasdk.camera.CameraCapability;
import ai.dordevik.anurasdk.camera.CameraInfo;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

public class Camera2Capability implements CameraCapability {

  private static final String TAG = "Camera2Capability";

  private CameraManager cameraManager;

  /**
   * Cache of described cameras, handed back to callers of getCameraInfos as this same list object,
   * not a copy.
   */
  private final List<CameraInfo> cameraInfos = new ArrayList<>();

  public Camera2Capability(Context context) {
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
  }

  @Override
  public List<CameraInfo> getCameraInfos() {
    // The cache counts as filled only when non-empty, so a device that reports no cameras, or
    // whose id listing failed, is queried again on every call.
    if (cameraInfos.size() > 0) {
      return cameraInfos;
    }
    List<String> cameraIdList = new ArrayList<>();
    // Any Throwable from listing ids is logged and swallowed, leaving cameraIdList empty so the
    // method returns an empty list.
    try {
      String[] cameraIds = cameraManager.getCameraIdList();
      if (null == cameraIds || cameraIds.length <= 0) {
        AnuLogUtil.e(TAG, "null == cameraIdList || cameraIdList.length <= 0");
      } else {
        for (String cameraId : cameraIds) {
          AnuLogUtil.d(TAG, "getAvailableCameras cameraId=" + cameraId);
          cameraIdList.add(cameraId);
        }
      }
    } catch (Throwable throwable) {
      AnuLogUtil.e(TAG, throwable);
    }

    // Each characteristic below is read through its own getCameraCharacteristics call and try
    // block, so a CameraAccessException loses only that one field: facing becomes FACING_OTHERS,
    // the level becomes UNKNOWN, and the ranges or sizes stay null.
    for (String cameraId : cameraIdList) {
      CameraInfo aCameraInfo = new CameraInfo();

      aCameraInfo.cameraId = cameraId;
      CameraCharacteristics cameraCharacteristics;
      try {
        cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        // Facing values other than front or back, such as an external lens, map to FACING_OTHERS.
        if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
          aCameraInfo.cameraFacing = CameraInfo.CameraFacing.FACING_FRONT;
        } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
          aCameraInfo.cameraFacing = CameraInfo.CameraFacing.FACING_BACK;
        } else {
          aCameraInfo.cameraFacing = CameraInfo.CameraFacing.FACING_OTHERS;
        }
      } catch (CameraAccessException e) {
        AnuLogUtil.e(TAG, e);
        aCameraInfo.cameraFacing = CameraInfo.CameraFacing.FACING_OTHERS;
      }

      CameraInfo.CameraLevel cameraLevel = CameraInfo.CameraLevel.UNKNOWN;
      try {
        cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        Integer deviceLevel =
            cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

        if (deviceLevel == null) {
          AnuLogUtil.w(TAG, "Can not get camera device level");
          cameraLevel = CameraInfo.CameraLevel.UNKNOWN;
        } else {
          // Levels not listed in this switch, such as EXTERNAL, match no case and keep UNKNOWN.
          switch (deviceLevel) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
              AnuLogUtil.d(TAG, "hardware supported level:LEVEL_FULL");
              cameraLevel = CameraInfo.CameraLevel.FULL;
              break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
              AnuLogUtil.w(TAG, "hardware supported level:LEVEL_LEGACY");
              cameraLevel = CameraInfo.CameraLevel.LEGACY;
              break;
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3:
              AnuLogUtil.d(TAG, "hardware supported level:LEVEL_3");
              cameraLevel = CameraInfo.CameraLevel.LEVLE_3;
              break;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
              AnuLogUtil.d(TAG, "hardware supported level:LEVEL_LIMITED");
              cameraLevel = CameraInfo.CameraLevel.LIMITED;
              break;
          }
        }
      } catch (CameraAccessException e) {
        AnuLogUtil.e(TAG, e);
        cameraLevel = CameraInfo.CameraLevel.UNKNOWN;
      }
      aCameraInfo.deviceLevel = cameraLevel;
      /*
       * ISO range
       */
      Range<Integer> isoRange = null;
      try {
        isoRange = cameraManager
            .getCameraCharacteristics(cameraId)
            .get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
      } catch (CameraAccessException e) {
        AnuLogUtil.e(TAG, e);
      }
      aCameraInfo.isoRange = isoRange;

      Range<Long> exposureTimeRange = null;
      try {
        exposureTimeRange = cameraManager
            .getCameraCharacteristics(cameraId)
            .get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
      } catch (CameraAccessException e) {
        AnuLogUtil.e(TAG, e);
      }
      aCameraInfo.exposureTimeRange = exposureTimeRange;

      Range<Integer>[] fpsRanges = null;
      try {
        fpsRanges = cameraManager
            .getCameraCharacteristics(cameraId)
            .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
      } catch (CameraAccessException e) {
        AnuLogUtil.e(TAG, e);
      }
      aCameraInfo.fpsRanges = fpsRanges;

      /*
       * OUTPUT SIZES ARRAY
       */
      VideoFormat.ColorFormat outputColorFormat = VideoFormat.ColorFormat.YUV_420;
      Size[] sizesArray = null;
      StreamConfigurationMap streamConfigurations;
      try {
        streamConfigurations = cameraManager
            .getCameraCharacteristics(cameraId)
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurations != null) {
          sizesArray = streamConfigurations.getOutputSizes(VideoFormat.convertToImageFormat(outputColorFormat));
        }
      } catch (CameraAccessException e) {
        AnuLogUtil.e(TAG, e);
      }
      aCameraInfo.outputSizes = sizesArray;

      AnuLogUtil.d(TAG, MessageUtils.startBuilder("cameraInfo=").append(aCameraInfo.toString()).toString());
      cameraInfos.add(aCameraInfo);
    }
    return cameraInfos;
  }

  /**
   * A camera is kept only if it passes every check whose flag is set in limitations, so a mask of
   * 0 keeps all cameras. The checks run in a fixed order, and the first one that fails skips the
   * camera.
   */
  @Override
  public List<CameraInfo> getAnuraSupportedCameras(int limitations) {
    List<CameraInfo> allCameras = getCameraInfos();
    List<CameraInfo> supportedCameras = new ArrayList<>();
    for (CameraInfo aCameraInfo : allCameras) {
      // The legacy check rejects both LEGACY and UNKNOWN levels, so a camera whose level could not
      // be read is excluded as well.
      if ((limitations & CameraInfo.CAMERA_CHECK_LEGACY_FLAG) > 0) {
        boolean supportReprocessing =
            (aCameraInfo.deviceLevel != CameraInfo.CameraLevel.LEGACY
                && aCameraInfo.deviceLevel != CameraInfo.CameraLevel.UNKNOWN);
        if (!supportReprocessing) {
          continue;
        }
      }
      if ((limitations & CameraInfo.CAMERA_CHECK_FPS_FLAG) > 0) {
        boolean supportFps = false;
        Range<Integer>[] fpsRanges = aCameraInfo.fpsRanges;
        if (fpsRanges != null) {
          for (Range<Integer> aRange : fpsRanges) {
            // A range passes only if both ends are at least 30: [30, 30] or [30, 60] qualifies,
            // while [15, 30] does not because its lower bound is 15. A null fpsRanges array fails
            // the check.
            if (aRange.getLower() >= 30 && aRange.getUpper() >= 30) {
              supportFps = true;
              break;
            }
          }
        }
        if (supportFps == false) {
          continue;
        }
      }
      if ((limitations & CameraInfo.CAMERA_CHECK_ISO_ADJUSTABLE_FLAG) > 0) {
        boolean isoAdjust = false;
        // ISO adjustability is not stored in CameraInfo, so characteristics are fetched again
        // here. The camera qualifies only if SENSOR_SENSITIVITY is among its settable capture
        // request keys, and an access failure leaves it excluded.
        try {
          CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(aCameraInfo.cameraId);
          List<CaptureRequest.Key<?>> availableCaptureRequestKeys = cameraCharacteristics.getAvailableCaptureRequestKeys();
          for (CaptureRequest.Key<?> availableCaptureRequestKey : availableCaptureRequestKeys) {
            AnuLogUtil.d(TAG, "availableCaptureRequestKey=" + availableCaptureRequestKey);
            if (CaptureRequest.SENSOR_SENSITIVITY.equals(availableCaptureRequestKey)) {
              isoAdjust = true;
              break;
            }
          }
        } catch (CameraAccessException e) {
          AnuLogUtil.e(TAG, e);
        }
        if (isoAdjust == false) {
          continue;
        }
      }
      if ((limitations & CameraInfo.CAMERA_CHECK_MIN_PIXEL_FLAG) > 0) {
        boolean support = false;
        Size[] outputSizes = aCameraInfo.outputSizes;
        if (outputSizes != null && outputSizes.length > 0) {
          for (Size aOutputSize : outputSizes) {
            // At least one size needs 640 * 480 = 307200 pixels or more: 640x480 passes, while
            // 352x288 gives 101376 and fails. Null or empty outputSizes fails the check.
            if (aOutputSize.getWidth() * aOutputSize.getHeight() >= 640 * 480) {
              support = true;
              break;
            }
          }
        }
        if (support == false) {
          continue;
        }
      }
      supportedCameras.add(aCameraInfo);
    }
    return supportedCameras;
  }
}

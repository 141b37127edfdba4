/*
 * Plain record of one camera's properties: id, facing, hardware level, ISO and exposure ranges,
 * supported frame-rate ranges and output sizes, all held in public mutable fields, plus bit flags
 * naming camera checks.
 */
package ai.dordevik.anurasdk.camera;

import android.util.Range;
import android.util.Size;

import java.util.Arrays;

public class CameraInfo {
    public enum CameraLevel {
        LEGACY,
        LIMITED,
        FULL,
        LEVLE_3, // TODO Verify this "LEVLE_3" should be "LEVEL_3"?
        UNKNOWN
    }

    public enum CameraFacing {
        FACING_FRONT,
        FACING_BACK,
        FACING_OTHERS
    }
    /**
     * Each check flag is its own bit, so flags combine with OR; for example legacy plus FPS is
     * 0x01 | 0x04 = 0x05, and CAMERA_CHECK_MASK 0xFF covers all five.
     */
    public static int CAMERA_CHECK_LEGACY_FLAG = 0x01;
    public static int CAMERA_CHECK_ISO_RANGE_FLAG = 0x02;
    public static int CAMERA_CHECK_FPS_FLAG = 0x04;
    public static int CAMERA_CHECK_MIN_PIXEL_FLAG = 0x08;
    public static int CAMERA_CHECK_ISO_ADJUSTABLE_FLAG = 0x10;
    public static int CAMERA_CHECK_MASK = 0xFF;

    public String cameraId;
    public CameraFacing cameraFacing;
    public CameraLevel deviceLevel;
    public Range<Integer> isoRange;
    public Range<Long> exposureTimeRange;
    public Range<Integer>[] fpsRanges;
    public Size[] outputSizes;

    /**
     * A null isoRange prints as "not available" and null arrays print as "null" through
     * Arrays.toString, so a partly filled record still formats.
     */
    @Override
    public String toString() {
        return "CameraInfo{" +
                "cameraId='" + cameraId + '\'' +
                ", cameraFacing=" + cameraFacing +
                ", deviceLevel=" + deviceLevel +
                ", " +
                "ISO: " + ((isoRange != null)?
                    "max " + isoRange.getUpper() + " - min " + isoRange.getLower() : "not available") +
                ", exposureTimeRange=" + exposureTimeRange +
                ", fpsRanges=" + Arrays.toString(fpsRanges) +
                ", outputSizes=" + Arrays.toString(outputSizes) +
                '}';
    }
}

/*
 * Picks a camera preview size from the device's hardware: the processor count, the highest
 * per-core maximum clock read from the kernel's cpufreq files, and whether the CPU offers a 64-bit
 * ABI. getFitImagePreviewResolution feeds these into a tier table, so more and faster cores get
 * larger 4:3 frames, and 32-bit devices get the smallest size, 320x240. The frequency readers turn
 * each core's sysfs value from kHz into MHz and return 0 when a file cannot be read or parsed.
 */
package ai.dordevik.anurasdk.utils;

import ai.dordevik.anurasdk.output.format.MessageUtils;

import android.os.Build;

import java.io.RandomAccessFile;
import java.util.Arrays;

public class ImagePreviewResolutionUtils {

    private static final String TAG = ImagePreviewResolutionUtils.class.getSimpleName();

    public static ImageResolution getFitImagePreviewResolution() {
        // Every branch below overwrites this 640x480 start, so it never reaches the return
        // unchanged.
        ImageResolution imageResolution = new ImageResolution(640, 480);
        int cpuCount = Runtime.getRuntime().availableProcessors();
        long maxFreq = getMaxFreq();
        AnuLogUtil.d(TAG, "cpuCount=" + cpuCount + " " + "maxFreq=" + maxFreq);
        if (supported64BitAbi()) {
            // Fewer than 8 cores caps the size at 480x360. For example, a 4-core 64-bit device
            // peaking at 1800 MHz gets 320x240.
            if (cpuCount < 8) {
                if (maxFreq >= 2000) {
                    imageResolution.setWidth(480);
                    imageResolution.setHeight(360);
                } else {
                    imageResolution.setWidth(320);
                    imageResolution.setHeight(240);
                }
            } else {
                // For example, 8 cores peaking at 2400 MHz fail the 2500 test and get 960x720, and
                // a 0 read from failed files drops to 320x240.
                if (maxFreq >= 2500) {
                    imageResolution.setWidth(1280);
                    imageResolution.setHeight(960);
                } else if (maxFreq >= 2300) {
                    imageResolution.setWidth(960);
                    imageResolution.setHeight(720);
                } else if (maxFreq >= 2000) {
                    imageResolution.setWidth(640);
                    imageResolution.setHeight(480);
                } else if (maxFreq >= 1800) {
                    imageResolution.setWidth(480);
                    imageResolution.setHeight(360);
                } else {
                    imageResolution.setWidth(320);
                    imageResolution.setHeight(240);
                }
            }
        } else {
            imageResolution.setWidth(320);
            imageResolution.setHeight(240);
        }
        AnuLogUtil.d(TAG, MessageUtils.startBuilder("ImageResolution=")
                .append(imageResolution.toString())
                .toString());
        return imageResolution;
    }

    /**
     * From API 21 on, any non-empty 64-bit ABI list counts as 64-bit. Older releases fall back to
     * checking whether the primary ABI name contains "arm64".
     */
    private static boolean supported64BitAbi() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] supported64BitAbis = Build.SUPPORTED_64_BIT_ABIS;
            AnuLogUtil.d(TAG, MessageUtils.startBuilder("supported64BitAbis=")
                    .append(Arrays.toString(supported64BitAbis))
                    .toString());
            if (supported64BitAbis != null && supported64BitAbis.length > 0) {
                return true;
            }
        } else {
            String cpuInfo = Build.CPU_ABI;
            AnuLogUtil.d(TAG, "cpuInfo=" + cpuInfo);
            return cpuInfo != null && cpuInfo.contains("arm64");
        }
        return false;
    }

    /**
     * The max < 0 test lets the first core's value seed the result. Cores that fail to read count
     * as 0 and so never raise it.
     */
    private static long getMaxFreq() {
        long max = -1;
        int cpuCount = Runtime.getRuntime().availableProcessors();
        for (int i = 0; i < cpuCount; i++) {
            long maxFreqI = getCpuMaxFreq(i);
            if (max < 0 || maxFreqI > max) {
                max = maxFreqI;
            }
        }
        return max;
    }

    /**
     * Mirrors getMaxFreq but keeps the smallest per-core minimum, so a single unreadable core
     * makes the result 0.
     */
    private static long getMinFreq() {
        long min = -1;
        int cpuCount = Runtime.getRuntime().availableProcessors();
        for (int i = 0; i < cpuCount; i++) {
            long minFreqI = getCpuMinFreq(i);
            if (min < 0 || minFreqI < min) {
                min = minFreqI;
            }
        }
        return min;
    }

    /**
     * Integer mean of the cores' current clocks in MHz. Cores that fail to read add 0 and pull the
     * mean down.
     */
    private static long getAverageCPUFreq() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        AnuLogUtil.d(TAG, "cpuCount=" + cpuCount);
        long sum = 0;
        for (int i = 0; i < cpuCount; i++) {
            long currFreqI = getCurrentFreq(i);
            sum += currFreqI;
        }
        return sum / cpuCount;
    }

    /**
     * Reads the first line of the core's cpuinfo_max_freq and divides by 1000, so 2400000 becomes
     * 2400. Any read or parse failure is logged and returns 0, which can push the device into a
     * lower tier.
     */
    private static long getCpuMaxFreq(int core) {
        RandomAccessFile reader;
        String maxFreqPath = "/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_max_freq";
        long cur = 0;
        try {
            reader = new RandomAccessFile(maxFreqPath, "r");
            long freq = Long.parseLong(reader.readLine()) / 1000;
            reader.close();
            cur = freq;
        } catch (Exception e) {
            AnuLogUtil.e(TAG, e);
        }
        return cur;
    }

    /**
     * Same read and scaling as getCpuMaxFreq, but for the core's lowest supported clock.
     */
    private static long getCpuMinFreq(int core) {
        RandomAccessFile reader;
        String minFreqPath = "/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_min_freq";
        long cur = 0;
        try {
            reader = new RandomAccessFile(minFreqPath, "r");
            long freq = Long.parseLong(reader.readLine()) / 1000;
            reader.close();
            cur = freq;
        } catch (Exception e) {
            AnuLogUtil.e(TAG, e);
        }
        return cur;
    }

    /**
     * Reads the core's current scaling clock, which changes with load, in the same way.
     */
    private static long getCurrentFreq(int core) {
        RandomAccessFile reader;
        String curFreqPath = "/sys/devices/system/cpu/cpu" + core + "/cpufreq/scaling_cur_freq";
        long cur = 0;
        try {
            reader = new RandomAccessFile(curFreqPath, "r");
            long freq = Long.parseLong(reader.readLine()) / 1000;
            reader.close();
            cur = freq;
        } catch (Exception e) {
            AnuLogUtil.e(TAG, e);
        }
        return cur;
    }


}

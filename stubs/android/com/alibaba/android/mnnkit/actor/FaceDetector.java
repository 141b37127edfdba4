// Stand-in for MNNKit's FaceDetector (MNNKit is native code and not served here). It finds one face
// per image: the box of the rows and columns rich in skin-coloured pixels (YCbCr skin range), and in
// its eye band the two pupils as the centres of the non-skin pixels (landmarks 74 and 77; the other
// landmarks are left not visible). Upright, unmirrored 4-byte images only; no face actions.
package com.alibaba.android.mnnkit.actor;

import android.content.Context;
import android.graphics.Rect;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNCVImageFormat;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

public class FaceDetector {

    public enum FaceDetectMode {
        MOBILE_DETECT_MODE_VIDEO
    }

    public static class FaceDetectorCreateConfig {
        public FaceDetectMode mode;
    }

    private int faceId;
    private boolean tracked;

    private FaceDetector() {
    }

    /** Nothing to load here, so the listener hears at once, on the calling thread. */
    public static void createInstanceAsync(Context context, FaceDetectorCreateConfig config, InstanceCreatedListener<FaceDetector> listener) {
        listener.onSucceeded(new FaceDetector());
    }

    public synchronized FaceDetectionReport[] inference(byte[] data, int width, int height, MNNCVImageFormat format,
                                                        long detectConfig, int inAngle, int outAngle, MNNFlipType outputFlip) {
        boolean[] skin = new boolean[width * height];
        int[] rows = new int[height], cols = new int[width];
        int red = format == MNNCVImageFormat.RGBA ? 0 : 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 4;
                int r = data[p + red] & 0xff, g = data[p + 1] & 0xff, b = data[p + 2 - red] & 0xff;
                double cr = 128 + 0.5 * r - 0.4187 * g - 0.0813 * b, cb = 128 - 0.1687 * r - 0.3313 * g + 0.5 * b;
                if (cr >= 133 && cr <= 173 && cb >= 77 && cb <= 127) {
                    skin[y * width + x] = true;
                    rows[y]++;
                    cols[x]++;
                }
            }
        }
        int[] ys = extent(rows, width / 16), xs = extent(cols, height / 16);
        if (ys == null || xs == null) {
            tracked = false;
            return new FaceDetectionReport[0];
        }
        if (!tracked) {
            faceId++;
            tracked = true;
        }
        FaceDetectionReport report = new FaceDetectionReport();
        report.rect = new Rect(xs[0], ys[0], xs[1] + 1, ys[1] + 1);
        report.faceID = faceId;
        int w = report.rect.width(), h = report.rect.height();
        pupil(report, 74, skin, width, xs[0] + w / 10, xs[0] + w / 2, ys[0] + h / 5, ys[0] + h / 2);
        pupil(report, 77, skin, width, xs[0] + w / 2, xs[0] + w * 9 / 10, ys[0] + h / 5, ys[0] + h / 2);
        return new FaceDetectionReport[]{report};
    }

    /** First and last index whose count reaches a quarter of the largest; null when the largest is under minimum. */
    private static int[] extent(int[] counts, int minimum) {
        int max = 0;
        for (int c : counts) {
            max = Math.max(max, c);
        }
        if (max < Math.max(1, minimum)) {
            return null;
        }
        int first = 0, last = counts.length - 1;
        while (counts[first] * 4 < max) {
            first++;
        }
        while (counts[last] * 4 < max) {
            last--;
        }
        return new int[]{first, last};
    }

    /** Landmark point at the centre of the non-skin pixels of the area, visible when there are any. */
    private static void pupil(FaceDetectionReport report, int point, boolean[] skin, int width, int x0, int x1, int y0, int y1) {
        long sx = 0, sy = 0, n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (!skin[y * width + x]) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        if (n > 0) {
            report.keyPoints[2 * point] = (float) sx / n;
            report.keyPoints[2 * point + 1] = (float) sy / n;
            report.visibilities[point] = 1;
        }
    }

    /** Nothing native to free in the stand-in. */
    public synchronized void release() {
    }
}

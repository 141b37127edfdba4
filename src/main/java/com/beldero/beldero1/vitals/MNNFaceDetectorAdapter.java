/*
 * Adapts an MNNKit FaceDetector to the SDK's FaceTrackerAdapter. The constructor creates the
 * detector asynchronously, so track returns ERROR until creation succeeds and open has been
 * called. Each track call runs inference on the frame's pixels and drops detections whose box
 * centre lies outside the tracking region. It builds one Face per remaining detection, keyed by
 * face ID, and passes the count and the map to the listener. close releases the detector. A
 * detector that arrives after close is released at once, and this object's monitor guards that
 * handoff.
 */
package com.beldero.beldero1.vitals;

import android.content.Context;
import android.graphics.Rect;

import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.face.FaceTrackerAdapter;
import ai.dordevik.anurasdk.face.FaceTrackerAdapterListener;
import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.dfx.Face;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNCVImageFormat;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Point;

/**
 * The measurement screen's face tracker: MNNKit face detection on each frame. Faces whose centre
 * lies in the tracking region go to the listener, their visible landmarks labelled through
 * FacePointMapUtil.FACE_POINT_MAP_MNNKIT.
 */
public class MNNFaceDetectorAdapter implements FaceTrackerAdapter {

    private static final String TAG = "MNNFaceDetectorAdapter";

    /**
     * Volatile so that track, which runs without the lock, sees the detector stored by the
     * creation callback or cleared by close.
     */
    private volatile FaceDetector faceDetector;
    private FaceTrackerAdapterListener listener;
    private Rect trackingRegion;
    private volatile boolean tracking;
    /**
     * Guarded by this object's monitor. It tells the creation callback whether the adapter was
     * closed before the detector arrived.
     */
    private boolean closed;

    public MNNFaceDetectorAdapter(Context context) {
        FaceDetector.FaceDetectorCreateConfig config = new FaceDetector.FaceDetectorCreateConfig();
        config.mode = FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;
        FaceDetector.createInstanceAsync(context, config, new InstanceCreatedListener<FaceDetector>() {
            @Override
            public void onSucceeded(FaceDetector detector) {
                // Uses the same lock as open and close, so checking closed and storing the
                // detector cannot interleave with close releasing it.
                synchronized (MNNFaceDetectorAdapter.this) {
                    if (closed) {
                        detector.release();
                        return;
                    }
                    faceDetector = detector;
                }
            }

            @Override
            public void onFailed(int code, Error error) {
                // On failure faceDetector stays null, so track keeps returning ERROR.
                AnuLogUtil.e(TAG, "MNN face detector not created: " + code);
            }
        });
    }

    @Override
    public synchronized AnuraError open(FaceTrackerAdapterListener listener) {
        // Clearing closed lets a creation still pending when close ran keep its detector once it
        // arrives.
        closed = false;
        this.listener = listener;
        tracking = true;
        return AnuraError.OK;
    }

    @Override
    public AnuraError track(AnuraVideoFrame frame, String[] args) {
        // Read once into a local, so a concurrent close that nulls the field cannot change the
        // detector partway through this call.
        FaceDetector detector = faceDetector;
        if (!tracking || detector == null || listener == null) {
            return AnuraError.ERROR;
        }
        VideoFormat format = frame.getVideoFormat();
        // Only RGBA is passed as RGBA; every other colour format is passed as BGRA.
        FaceDetectionReport[] reports = detector.inference(frame.getPixelData(), format.getWidth(), format.getHeight(),
                format.getColorFormat() == VideoFormat.ColorFormat.RGBA ? MNNCVImageFormat.RGBA : MNNCVImageFormat.BGRA,
                0, 0, 0, MNNFlipType.FLIP_NONE);
        Map<String, Face> faces = new HashMap<>();
        for (FaceDetectionReport report : reports) {
            // With no region set, every detection is kept. Example: setTrackingRegion(100, 50,
            // 200, 300) gives Rect(100, 50, 300, 350). A face centred at (320, 200) is then
            // skipped, because the right edge 300 is exclusive.
            if (trackingRegion != null && !trackingRegion.contains(report.rect.centerX(), report.rect.centerY())) {
                continue;
            }
            Map<String, Point> points = new HashMap<>();
            for (Map.Entry<Integer, String> label : FacePointMapUtil.FACE_POINT_MAP_MNNKIT.entrySet()) {
                int i = label.getKey();
                // keyPoints holds x,y pairs, so landmark i sits at indexes 2i and 2i+1; for
                // example, i = 5 reads entries 10 and 11. Landmarks with visibility of zero or
                // less are left out of the map.
                if (report.visibilities[i] > 0) {
                    points.put(label.getValue(), new Point(report.keyPoints[2 * i], report.keyPoints[2 * i + 1]));
                }
            }
            // Faces are keyed by the detector's face ID. If two reports share an ID, the later one
            // replaces the earlier in the map.
            String id = String.valueOf(report.faceID);
            Rect r = report.rect;
            // Android Rect holds left/top/right/bottom, while the OpenCV Rect takes x, y, width
            // and height, hence width() and height().
            faces.put(id, new Face(id, new org.opencv.core.Rect(r.left, r.top, r.width(), r.height()), points));
        }
        // Called on every successful track, even when no face survives, with 0 and an empty map.
        listener.onFaceDetected(faces.size());
        listener.onFacePointsTracked(faces);
        return AnuraError.OK;
    }

    @Override
    public void setTrackingRegion(int x, int y, int width, int height) {
        // Converts x/y/width/height into the right and bottom edges that Android Rect expects.
        trackingRegion = new Rect(x, y, x + width, y + height);
    }

    @Override
    public synchronized void close() {
        closed = true;
        tracking = false;
        if (faceDetector != null) {
            // Nulling the field makes later track calls return ERROR.
            faceDetector.release();
            faceDetector = null;
        }
    }

    @Override
    public void stopTrack() {
        // Only pauses tracking and keeps the detector; open turns tracking back on.
        tracking = false;
    }
}

/*
 * Owns the SDK core's background threads, its DFX factory and a small pool of reusable video
 * frames. The worker, face-tracker and file-video threads start lazily on first request, and close
 * stops and joins them, then releases every pooled frame. Frames leave through requestEmptyFrame
 * and return through recycleFrame. Both methods share the queue under the object's lock and stamp
 * each handed-out frame with the latest rotation, which setRotationXYZ stores on the worker
 * thread.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.dfx.DFXFactory;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.LinkedList;
import java.util.Queue;

/**
 * AnuraCore component
 */
public class CoreImpl implements Core {
    static {
        // Runs when the class is first loaded, so both native libraries must be present or class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary(DFXFactory.NATIVE_LIBRARY_NAME);
        System.loadLibrary("opencv_java4");
    }
    private static final String TAG = CoreImpl.class.getSimpleName();

    /**
     * Number of frames the pool may still allocate. It only decreases and close does not reset it:
     * 15 allows one batch of 10 and then one batch of 5.
     */
    private int remainingFrameBudget = 15;
    private DFXFactory dfxFactory;
    private Context context;
    private HandlerThread workerThread;
    private HandlerThread faceTrackerThread;
    private HandlerThread fileVideoSourceThread;
    private Handler workerHandler;
    /**
     * LinkedList is not thread-safe, so after construction every access happens inside a method or
     * block synchronized on this object.
     */
    private Queue<AnuraVideoFrame> frameQueue;
    private float rotationX;
    private float rotationY;
    private float rotationZ;

    public CoreImpl(Context context) {
        this.context = context;
        this.frameQueue = new LinkedList<>();
        dfxFactory = null;
    }

    private synchronized void storeRotation(float rotationX, float rotationY, float rotationZ) {
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
    }

    @Override
    public void setRotationXYZ(float rotationX, float rotationY, float rotationZ) {
        // The values are stored on the worker thread, so frames requested before that posted task
        // runs still carry the previous rotation.
        getWorkerHandler().post(() -> storeRotation(rotationX, rotationY, rotationZ));
    }

    @Override
    public void close() {

        // quitSafely lets messages that are already due run before the looper stops, and join
        // waits for the thread to end. Setting each field to null lets the getters start a fresh
        // thread after close.
        AnuLogUtil.d(TAG, "----close---");
        try {
            if(workerThread != null) {
                workerThread.quitSafely();
                workerThread.join();
                workerThread = null;
            }
        } catch (InterruptedException e) {
            AnuLogUtil.e(TAG, e);
            AnuLogUtil.e(TAG, "Thread: " + workerThread.getName() + "on error: " + e.getMessage());
        }
        try {
            if (faceTrackerThread != null) {
                faceTrackerThread.quitSafely();
                faceTrackerThread.join();
                faceTrackerThread = null;
            }
        } catch (InterruptedException e) {
            AnuLogUtil.e(TAG, e);
            AnuLogUtil.e(TAG, "Thread: " + faceTrackerThread.getName() + "on error: " + e.getMessage());
        }

        try {
            if (fileVideoSourceThread != null) {
                fileVideoSourceThread.quitSafely();
                fileVideoSourceThread.join();
                fileVideoSourceThread = null;
            }
        } catch (InterruptedException e) {
            AnuLogUtil.e(TAG, e);
            AnuLogUtil.e(TAG, "Thread: " + fileVideoSourceThread.getName() + "on error: " + e.getMessage());
        }

        // Pooled frames get cleanup(true) here, while recycleFrame uses cleanup(false); frames
        // still held by callers are not in the queue and are left alone.
        synchronized (this) {
            for(AnuraVideoFrame videoFrame: frameQueue) {
                videoFrame.cleanup(true);
            }
            frameQueue.clear();
        }
        AnuLogUtil.d(TAG, "----close finish---");
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public HandlerThread getWorkerThread() {
        if (workerThread == null) {
            workerThread = new HandlerThread("Anura_Worker");
            workerThread.start();
        }
        return workerThread;
    }

    @Override
    public Handler getWorkerHandler() {
        if (workerThread == null) {
            workerThread = new HandlerThread("Anura_Worker");
            workerThread.start();
        }
        // Rebuilds the handler when close has replaced the worker thread, so posts reach the
        // current looper.
        if (workerHandler == null || workerHandler.getLooper() != workerThread.getLooper()) {
            workerHandler = new Handler(workerThread.getLooper());
        }
        return workerHandler;
    }

    @Override
    public Handler getFaceTrackerHandler() {
        if (faceTrackerThread == null) {
            faceTrackerThread = new HandlerThread("Anura_Face_Tracker_Worker");
            faceTrackerThread.start();
        }
        // Returns a new Handler on every call; all of them post to the one face-tracker thread.
        return new Handler(faceTrackerThread.getLooper());
    }

    @Override
    public Handler getFileVideoSourceHandler() {
        if (fileVideoSourceThread == null) {
            fileVideoSourceThread = new HandlerThread("Anura_File_Video_Worker");
            fileVideoSourceThread.start();
        }
        return new Handler(fileVideoSourceThread.getLooper());
    }

    @Override
    public String getDFXSdkID() {
        return dfxFactory != null ? dfxFactory.getSdkID() : "";
    }

    @Override
    public String getDFXVersion() {
        return dfxFactory != null ? dfxFactory.getVersion() : "";
    }

    @Override
    public DFXFactory createDFXFactory(String path, String mode) {
        // The field is replaced before initialization, so after a failed init or mode change,
        // getDFXSdkID and getDFXVersion query this new factory even though null is returned.
        this.dfxFactory = new DFXFactory();

        if (dfxFactory.initializeStudyFromFile(path) == false) {
            AnuLogUtil.d(TAG, "DFX factory is not initialized with file: " + path);
            return null;
        }
        if (dfxFactory.setMode(mode) == false) {
            AnuLogUtil.d(TAG, "DFX factory mode is not changed to : " + mode);
            return null;
        }
        return dfxFactory;
    }

    @Override
    public synchronized void recycleFrame(AnuraVideoFrame videoFrame) {
        // The caller gives up the frame here; it is cleaned without the full release that close
        // uses and is queued for reuse.
        videoFrame.cleanup(false);
        frameQueue.offer(videoFrame);
    }

    @Override
    public synchronized  AnuraVideoFrame requestEmptyFrame(VideoFormat videoFormat) {
        if (frameQueue.isEmpty()) {
            if (remainingFrameBudget <= 0) {
                AnuLogUtil.e(TAG, "No more frame is created for: " + videoFormat);
                return null;
            }
            // Creates at most 10 frames per refill: with a budget of 15, the first refill makes 10
            // and leaves 5, and the next makes 5 and leaves 0. After that, an empty queue returns
            // null.
            int createFrameCount = remainingFrameBudget > 10 ? 10 : remainingFrameBudget;
            for (int i = 0; i < createFrameCount; i++) {
                AnuLogUtil.d(TAG, "New frame is created: " + videoFormat + i);
                // The requested format sizes a buffer only when a frame is created; a queued frame
                // is handed out as it is, whatever format it was made for.
                frameQueue.offer(new AnuraVideoFrame(videoFormat, new byte[videoFormat.getSize()], 0l));
            }
            remainingFrameBudget -= createFrameCount;
        }
        AnuraVideoFrame videoFrame = frameQueue.poll();
        // Reads the rotation under the same lock that storeRotation uses, so all three axes come
        // from a single update.
        videoFrame.setRotationXYZ(rotationX, rotationY, rotationZ);
        return videoFrame;
    }
}

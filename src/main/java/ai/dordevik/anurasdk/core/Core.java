/*
 * Defines the central SDK object. createAnuraCore always returns a CoreImpl built from an Android
 * Context, and other parts get the worker, face-tracker and file-source handlers, the worker
 * thread, DFX factories and version details from it. Frames are requested by VideoFormat through
 * requestEmptyFrame and passed back to recycleFrame.
 */
package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.output.impl.CoreImpl;
import ai.dordevik.dfx.DFXFactory;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public interface Core extends AutoCloseable {
    static Core createAnuraCore(Context context) {

        return new CoreImpl(context);
    }

    AnuraVideoFrame requestEmptyFrame(VideoFormat format);
    void recycleFrame(AnuraVideoFrame frame);

    /**
     * Worker thread
     */
    Handler getWorkerHandler();

    /**
     * Handler for face tracker work
     */
    Handler getFaceTrackerHandler();

    /**
     * Handler for file video source work
     */
    Handler getFileVideoSourceHandler();
    HandlerThread getWorkerThread();
    DFXFactory createDFXFactory(String studyFilePath, String mode);
    Context getContext();
    String getDFXSdkID();
    String getDFXVersion();

    void setRotationXYZ(float rX, float rY, float rZ);

}

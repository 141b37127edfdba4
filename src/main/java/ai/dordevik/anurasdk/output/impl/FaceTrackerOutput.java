/*
 * Pipe stage that runs face tracking on each frame, attaches the latest tracked faces and
 * dispatches it on. startSession opens the adapter with this object as its listener. The adapter's
 * callbacks then overwrite the shared trackedFaces map and relay detection events to the pipe
 * listeners through the broadcaster. onFrame reads that map, and every access to it goes through
 * faceLock. stopSession and close empty the map.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.config.Configuration;
import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.FaceTrackerPipeListener;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.face.FaceTrackerAdapter;
import ai.dordevik.anurasdk.face.FaceTrackerAdapterListener;
import ai.dordevik.dfx.Face;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class FaceTrackerOutput extends AbstractPipe implements FaceTrackerAdapterListener {
    private FaceTrackerAdapter faceTrackerAdapter;
    /**
     * Latest faces by id, replaced wholesale on each non-empty tracking result and emptied on a
     * zero face count or when the session stops.
     */
    private Map<String, Face> trackedFaces;
    private final ReentrantLock faceLock;
    private FaceTrackerPipeBroadcaster pipeListeners;

    public FaceTrackerOutput(String tag, Core core, VideoFormat expectedInputFormat,
                             FaceTrackerAdapter faceTrackerAdapter,
                             FaceTrackerPipeListener... faceTrackerPipeListeners) {
        super(tag, core, expectedInputFormat);
        this.faceTrackerAdapter = faceTrackerAdapter;
        trackedFaces = new HashMap<>();
        faceLock = new ReentrantLock();

        pipeListeners = new FaceTrackerPipeBroadcaster();
        for (FaceTrackerPipeListener pipeListener : faceTrackerPipeListeners) {
            if (pipeListener != null) {
                pipeListeners.addListener(pipeListener);
            }
        }
    }

    @Override
    public void stopSession(String tag, boolean passFrame) {
        faceLock.lock();
        try {
            trackedFaces.clear();
        } finally {
            faceLock.unlock();
        }
        // Order: clear the stored faces, stop the adapter, then let the parent end the session.
        faceTrackerAdapter.stopTrack();
        super.stopSession(tag, passFrame);
    }

    @Override
    public void startSession(String tag) {
        super.startSession(tag);
        // The parent session has already started by the time an adapter result other than OK
        // throws.
        if (faceTrackerAdapter.open(this) != AnuraError.OK) {
            throw new IllegalStateException("Face tracker adapter can NOT be opened!");
        }
    }

    @Override
    public void close() {
        faceLock.lock();
        try {
            trackedFaces.clear();
        } finally {
            faceLock.unlock();
        }
    }

    @Override
    public void onAnuraApp() {
        pipeListeners.onAnuraApp();
    }

    @Override
    public void onFaceDetected(int faceCount) {
        // A count of zero clears stored faces so they stop being attached to frames. The clear
        // waits for the lock, then listeners are told no face was found.
        if (faceCount == 0) {
            faceLock.lock();
            try {
                trackedFaces.clear();
            } finally {
                faceLock.unlock();
            }
            pipeListeners.onNoFaceDetected();
        }
    }

    @Override
    public void onFacePointsTracked(Map<String, Face> map) {
        // An empty result is ignored; clearing is left to onFaceDetected with a count of zero.
        if (map.size() <= 0) {
            return;
        }

        List<String> trackedFaceIds = new ArrayList<>(map.keySet());
        // Listeners get the ids even when the store below is skipped.
        pipeListeners.onFaceDetected(trackedFaceIds);

        // tryLock never waits: if onFrame holds the lock, this result is dropped and the old faces
        // remain until the next callback.
        if (faceLock.tryLock()) {
            this.trackedFaces.clear();
            this.trackedFaces.putAll(map);
            faceLock.unlock();
        }
    }

    @Override
    public void onFrame(AnuraVideoFrame frame) {
        //do face track
        String[] trackType = {"translation", "rotation", "emotion"};
        // The faces attached below are whatever the tracker callbacks last stored.
        faceTrackerAdapter.track(frame, trackType);

        // Faces are attached under the lock; the frame is dispatched after it is released.
        faceLock.lock();
        try {
            for (Map.Entry<String, Face> entry : trackedFaces.entrySet()) {
                String faceId = entry.getKey();
                Face face = entry.getValue();

                // With an empty map the frame is dispatched carrying no faces.
                frame.addFace(faceId, face);
            }
        } finally {
            faceLock.unlock();
        }

        dispatchFrame(frame);
    }

    @Override
    public Configuration getConfiguration() {
        // Returns null; this pipe has no configuration.
        return null;
    }
}

/*
 * Fans each face-tracker pipe event out to every registered listener, iterating the registry's
 * concurrent map in no set order. A listener that throws stops delivery to the listeners not yet
 * reached.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.core.FaceTrackerPipeListener;

import java.util.List;
import java.util.Map;

public class FaceTrackerPipeBroadcaster extends ListenerRegistry<FaceTrackerPipeListener>
        implements FaceTrackerPipeListener {

    @Override
    public void onAnuraApp() {
        for (final Map.Entry<FaceTrackerPipeListener, Integer> entry : this.listeners.entrySet()) {
            entry.getKey().onAnuraApp();
        }
    }

    @Override
    public void onFaceDetected(List<String> list) {
        // The same list instance goes to every listener.
        for (final Map.Entry<FaceTrackerPipeListener, Integer> entry : this.listeners.entrySet()) {
            entry.getKey().onFaceDetected(list);
        }
    }

    @Override
    public void onNoFaceDetected() {
        for (final Map.Entry<FaceTrackerPipeListener, Integer> entry : this.listeners.entrySet()) {
            entry.getKey().onNoFaceDetected();
        }
    }
}

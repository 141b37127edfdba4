package ai.dordevik.anurasdk.core;

import java.util.List;

/**
 * This interface is used to receive messages from face tracking.
 */
public interface FaceTrackerPipeListener {
    /**
     * This is called when face(s) detected.
     *
     * @param facePersistentID a list of face persistent ID string that detected
     */
    default void onFaceDetected(List<String> facePersistentID) {
    }


    /**
     * This is called when no face is detected.
     */
    default void onNoFaceDetected() {
    }

    /**
     * This is called for the Anura app
     */
    default void onAnuraApp() {
    }


}

package ai.dordevik.anurasdk.face;

import ai.dordevik.dfx.Face;

import java.util.Map;

/**
 * Callbacks a FaceTrackerAdapter reports its results to.
 */
public interface FaceTrackerAdapterListener {

    void onAnuraApp();

    /** @param faceCount number of faces found; 0 when none is found. */
    void onFaceDetected(int faceCount);

    /** @param facesById tracked faces keyed by persistent face id. */
    void onFacePointsTracked(Map<String, Face> facesById);
}

package ai.dordevik.dfx;

import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Point;
import org.opencv.core.Rect;

/**
 * One tracked face handed to the DFX engine with Frame.addFace: its persistent id, bounding box in
 * frame pixels and landmark points keyed by pose point id (see Collector.getRequiredPosePointIDs).
 */
public class Face {
    public final String id;
    public final Rect faceRect;
    public final Map<String, Point> posePoints;

    public Face(String id, Rect faceRect, Map<String, Point> posePoints) {
        this.id = id;
        this.faceRect = faceRect;
        this.posePoints = new HashMap<>(posePoints);
    }
}

// Stand-in for MNNKit's FaceDetectionReport (MNNKit is native code and not served here): one face
// found by the face detector stand-in.
package com.alibaba.android.mnnkit.entity;

import android.graphics.Rect;

public class FaceDetectionReport {
    /** Face box in image pixels. */
    public Rect rect;
    /** x, y of the 106 landmark points, in image pixels. */
    public float[] keyPoints = new float[212];
    /** Per landmark point: 1 when it was found, 0 when not. */
    public float[] visibilities = new float[106];
    /** Stays the same while the face is found in consecutive frames. */
    public int faceID;
}

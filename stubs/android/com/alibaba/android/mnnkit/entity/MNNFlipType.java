// Stand-in for MNNKit's MNNFlipType (MNNKit is native code and not served here): the mirroring of
// the detector's output coordinates; the stand-in gives them unmirrored.
package com.alibaba.android.mnnkit.entity;

public enum MNNFlipType {
    FLIP_NONE
}

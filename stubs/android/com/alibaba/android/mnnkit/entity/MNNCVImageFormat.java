// Stand-in for MNNKit's MNNCVImageFormat (MNNKit is native code and not served here): the pixel
// layouts the face detector stand-in reads, 4 bytes per pixel.
package com.alibaba.android.mnnkit.entity;

public enum MNNCVImageFormat {
    RGBA, BGRA
}

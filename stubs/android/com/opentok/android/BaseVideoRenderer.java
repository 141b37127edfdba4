// Stand-in for OpenTok's BaseVideoRenderer: the style keys and values of a video view. The views
// themselves are plain Android views (PublisherKit.getView, SubscriberKit.getView).
package com.opentok.android;

public abstract class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
}

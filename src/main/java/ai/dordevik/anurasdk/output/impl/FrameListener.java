package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.core.AnuraVideoFrame;

/***
 * Frame listener API which receives frame data
 */
public interface FrameListener {

    /**
     * Every callback defaults to a no-op, so implementers override only what they need.
     */
    default void onFrame(AnuraVideoFrame frame) {}

    default void onSourceConnected(AbstractSource source) {}

    default void onSourceDisconnected(String sourceName){

    }
}

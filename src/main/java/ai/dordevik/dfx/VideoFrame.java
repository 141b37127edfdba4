/*
 * Mutable input frame: an OpenCV image with its frame number, nanosecond timestamp and channel
 * order, passed to Collector.createFrame.
 */
package ai.dordevik.dfx;

import org.opencv.core.Mat;

public class VideoFrame {
    public Mat image;
    public long number;
    public long timestamp_ns;
    public ChannelOrder channelOrder;


    public enum ChannelOrder {
        BGR,
        RGB,
        BGRA,
        RGBA
    }
}

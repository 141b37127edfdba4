/*
 * Carries one video frame through the pipeline. It holds the frame's format, raw pixel bytes,
 * nanosecond timestamp, an optional OpenCV Mat, the faces found keyed by persistent id, a frame
 * rate and a rotation. cleanup readies the frame for reuse or drops its buffer, clearing faces,
 * the timestamp and the Mat.
 */
package ai.dordevik.anurasdk.core;

import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.dfx.Face;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Mat;

public class AnuraVideoFrame {

    private VideoFormat format;
    private final Map<String, Face> faces;
    private byte[] pixelData;
    private Mat cvImage;
    private long timestamp_ns;
    public float rx,ry,rz;
    private float frameRate;

    public AnuraVideoFrame(VideoFormat format, byte[] pixelData, long timestamp_ns) {
        // Keeps a clone of the format rather than the caller's reference, but stores pixelData as
        // the given array, so the caller and this frame share the same bytes.
        this.format = (VideoFormat) format.clone();
        this.pixelData = pixelData;
        this.timestamp_ns = timestamp_ns;
        this.cvImage = null;
        this.faces = new HashMap<>();
        // -1 marks the frame rate as unset until setFramerate is called.
        frameRate = -1f;
    }

    /**
     * @param persistentId Original FaceID
     * @param face the Face found in the frame
     */
    public void addFace(String persistentId, Face face) {
        // Because this is a HashMap put, a second face with the same persistentId replaces the
        // first.
        faces.put(persistentId, face);
    }

    /**
     * When invalidate is true, the pixel buffer is dropped. When it is false, the buffer is zeroed
     * in place so the array can be reused, which needs pixelData to be non-null: after
     * cleanup(true), this throws NullPointerException. Format, frame rate and rotation are left
     * unchanged.
     */
    public void cleanup(boolean invalidate) {
        if(invalidate) {
            this.pixelData = null;
        }
        else {
            Arrays.fill(this.pixelData,0,this.pixelData.length,(byte)0);
        }
        this.faces.clear();
        this.timestamp_ns = 0;
        if(this.cvImage != null) {
            this.cvImage.release();
            this.cvImage = null;
        }


    }

    public Mat getCvImage() {
        return cvImage;
    }

    public Map<String,Face> getFaces() {
        return faces;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public byte[] getPixelData() {
        return pixelData;
    }

    public long getTimestamp() {
        return timestamp_ns;
    }

    public VideoFormat getVideoFormat() {
        return format;
    }

    public AnuraError setCvImage(Mat image) {
        this.cvImage = image;
        return AnuraError.OK;
    }

    public void setFramerate(float frameRate) {
        this.frameRate = frameRate;
    }

    public void setRotationXYZ(float rx, float ry, float rz) {
        this.rx = rx;
        this.ry = ry;
        this.rz = rz;
    }

    public AnuraError setTimestamp(long timestamp) {
        this.timestamp_ns = timestamp;
        return AnuraError.OK;
    }

    @Override
    public String toString() {
        return MessageUtils.startBuilder("AnuraVideoFrame{format=")
                .append(format)
                .append(", faces=").append(faces)
                .append(", pixelData=").append(Arrays.toString(pixelData))
                .append(", cvImage=").append(cvImage)
                .append(", timestamp=").append(timestamp_ns)
                .append('}').toString();
    }
}

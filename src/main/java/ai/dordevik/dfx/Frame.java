/*
 * Pairs a native frame handle with the VideoFrame it was created from. Faces, markers and device
 * attributes are added to the native frame. Regions are looked up by type and name, returning an
 * OpenCV histogram Mat, polygon points, integer properties or a list of region names. The
 * VideoFrame is kept only on the Java side for getVideoFrame and toString. close and finalize free
 * the native handle once.
 */
package ai.dordevik.dfx;

import java.io.Closeable;
import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class Frame implements Closeable {
    private long handle;

    private VideoFrame videoFrame;

    /**
     * Package-private, so frames come from Collector.createFrame rather than from callers.
     */
    Frame(long handle, VideoFrame videoFrame) {
        this.handle = handle;
        this.videoFrame = videoFrame;
    }

    public boolean addFace(Face face) {
        return dfx_frame_add_face(handle, face);
    }

    public boolean addMarker(String name) {
        return dfx_frame_add_marker(handle, name);
    }

    /**
     * Only the native handle is freed; the VideoFrame reference stays, so getVideoFrame still
     * works after close.
     */
    @Override
    public void close() {
        if (handle != 0) {
            dfx_frame_destroy(handle);
            handle = 0;
        }
    }

    @Override
    protected void finalize() {
        if (handle != 0) {
            dfx_frame_destroy(handle);
            handle = 0;
        }
    }

    /**
     * Lists the device attribute names the native side asks for, which callers then supply through
     * setDeviceAttribute.
     */
    public ArrayList<String> getDesiredDeviceAttributes() {
        return dfx_frame_get_desired_device_attributes(handle);
    }

    public ArrayList<String> getDesiredFaceAttributes() {
        return dfx_frame_get_desired_face_attributes(handle);
    }

    public double getDeviceAttribute(String name) {
        return dfx_frame_get_device_attribute(handle, name);
    }

    public ArrayList<String> getFaceIdentifiers() {
        return dfx_frame_get_face_identifiers(handle);
    }

    public ArrayList<String> getMarkers() {
        return dfx_frame_get_markers(handle);
    }

    public Mat getRegionHistogram(String type, String name) {
        return dfx_frame_get_region_histogram(handle, type, name);
    }

    public int getRegionIntProperty(String type, String name, String property) {
        return dfx_frame_get_region_int_property(handle, type, name, property);
    }

    public ArrayList<String> getRegionNames(String type) {
        return dfx_frame_get_region_names(handle, type);
    }

    public ArrayList<Point> getRegionPolygon(String type, String name) {
        return dfx_frame_get_region_polygon(handle, type, name);
    }

    public VideoFrame getVideoFrame() {
        return videoFrame;
    }

    public void setDeviceAttribute(String name, double value) {
        dfx_frame_set_device_attribute(handle, name, value);
    }

    /**
     * Prints the frame number and image size as cols x rows: frame 42 with a 640-column, 480-row
     * image gives "Frame: [42 640x480]". This throws NullPointerException if videoFrame or its
     * image is null.
     */
    @Override
    public String toString() {
        return "Frame: [" + videoFrame.number + " " + videoFrame.image.cols() + "x" + videoFrame.image.rows() +
                "]";
    }

    private static native boolean dfx_frame_add_face(long handle, Face IFace);

    private static native boolean dfx_frame_add_marker(long handle, String name);

    private static native void dfx_frame_destroy(long handle);

    private static native ArrayList<String> dfx_frame_get_desired_device_attributes(long handle);

    private static native ArrayList<String> dfx_frame_get_desired_face_attributes(long handle);

    private static native double dfx_frame_get_device_attribute(long handle, String type);

    private static native ArrayList<String> dfx_frame_get_face_identifiers(long handle);

    private static native ArrayList<String> dfx_frame_get_markers(long handle);

    private static native Mat dfx_frame_get_region_histogram(long handle, String type, String name);

    private static native int dfx_frame_get_region_int_property(long handle, String type, String name, String property);

    private static native ArrayList<String> dfx_frame_get_region_names(long handle, String type);

    private static native ArrayList<Point> dfx_frame_get_region_polygon(long handle, String type, String name);

    private static native void dfx_frame_set_device_attribute(long handle, String type, double value);

}

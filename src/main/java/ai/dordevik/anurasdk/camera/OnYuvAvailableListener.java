/*
 * Deprecated callback receiving one YUV frame with its width, height and timestamp.
 */
package ai.dordevik.anurasdk.camera;

@Deprecated
public interface OnYuvAvailableListener {
    void onYuvAvailable(byte[] bytes, int width, int height, long timestamp);
}

package ai.dordevik.anurasdk.render;

import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.render.opengl.GL10Renderer;
import ai.dordevik.anurasdk.render.opengl.GLES20Renderer;

import android.util.Pair;

import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Interface that define what the renderer should provide to calculate and render data to the screen
 */
public interface Render extends AutoCloseable {

    /**
     * Overriding the current Render UpdateFrameListener
     * @param listener - The listener
     */
    void setUpdateFrameListener(UpdateFrameListener listener);

    /**
     * Listener notified about frame updates
     */
    interface UpdateFrameListener {
        /**
         * Called with the updated frame
         * @param frame - the frame
         */
        void onUpdateFrame(AnuraVideoFrame frame);
    }

    /**
     * Update current frame.
     *
     * @param aFrame The input frame
     */
    void updateFrame(AnuraVideoFrame aFrame);

    /**
     * Indicate whether the class should draw the video frame
     * @param show  boolean
     */
    void showImageFrame(boolean show);

    /**
     * Indicate whether the class should draw the histograms
     * @param show boolean
     */
    void showHistograms(boolean show);

    /**
     * Indicate whether the class should draw the line from proportion to histogram
     * @param show boolean
     */
    void showLineFromRegionToHist(boolean show);

    /**
     * Indicate whether the class should show the feature regions
     * @param show boolean
     */
    void showFeatureRegion(boolean show);

    /**
     * The function to update histogram based on color channels and regions
     *
     * @param hists The data for histograms feature
     */
    void updateHistograms(Map<Pair<String, String>, Mat> hists);

    /**
     * Update active region coordinate
     *
     * @param regions - The region cornor points
     */
    void updateRegions(Map<Pair<String, String>, List<Point>> regions);

    /**
     * Update the center of region coordinate
     *
     * @param regionCenters - The center point of each region
     */
    void updateRegionCenter(Map<Pair<String, String>, Point> regionCenters);

    /**
     * This method will render the actual data base on current field
     */
    void render();

    /**
     * Supply all color components of the histograms
     * @param alpha int
     * @param red int
     * @param green int
     * @param blue int
     *
     */
    void setHistogramsColor(int alpha, int red, int green, int blue);


    /**
     * A static method using for generating render based on gl10
     * @return Render The render
     */
    static Render createGL10Render() {
        // Each call returns a new renderer that the caller owns. Since Render is AutoCloseable, it
        // can be closed via try-with-resources when done.
        return new GL10Renderer();
    }

    /**
     * A static method using for generating render based on gl20
     * @return Render The render
     */
    static Render createGL20Render(VideoFormat format) {
        // Each call creates a new GLES 2.0 renderer bound to the given format at construction.
        // Unlike the GL10 variant, the format cannot be changed afterwards through this interface.
        return new GLES20Renderer(format);
    }
}

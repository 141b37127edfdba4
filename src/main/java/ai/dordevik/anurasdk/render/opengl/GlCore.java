/*
 * Turns video frames and per-region data into arrays a GL renderer can draw: its own copy of the
 * pixels, region outlines and region-center circles in normalized device coordinates, and one bar
 * histogram per region placed around a circle on screen. Image points are scaled by the image size
 * learned in updateViewport, while histogram positions are scaled by the display size given to the
 * constructor. setHistogramBinWidth fixes the circle and histogram width that updateHistograms
 * lays out against. setRegionCenters supplies the points that the histogram pass links to with
 * lines and circles. Readers get unmodifiable views of copy-on-write lists.
 */
package ai.dordevik.anurasdk.render.opengl;

import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.output.histogram.HistogramProfiles;
import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.anurasdk.utils.ImageUtils;

import android.util.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * GlCore, accept video frame and region information to store as OpenGL data format, buffering
 * data for the renderer to use: pixel data, vertices (feature regions, histograms) and viewport.
 */

public class GlCore implements AutoCloseable
{
    private static final String TAG = "GlCore";

    private List<float[]> pointCircles;
    private List<float[]> histogramBars;
    private AnuraVideoFrame frame;
    private int displayWidth;
    private int displayHeight;
    private int viewportWidth;
    private int viewportHeight;
    private int viewportX;
    private int viewportY;
    private int imageWidth;
    private int imageHeight;
    private Map<Pair<String, String>, Point> regionCenters;
    private List<float[]> regionVertices;
    /**
     * Width of one bin in display pixels; 32 bins make one histogram histogramSpan wide.
     */
    private int histogramBinWidth = 2;
    private float histogramSpan;
    /**
     * Circle center and radius in display pixels, set only by setHistogramBinWidth; they stay 0
     * until it runs.
     */
    private float centerX;
    private float centerY;
    private float radius;
    private byte[] pixelData;
    /**
     * Four floats per histogram: the display-side endpoint at the top middle of the histogram,
     * then the region center in image space, both normalized.
     */
    private float[] centerVertices;

    GlCore(int displayWidth, int displayHeight)
    {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;

        viewportWidth = displayWidth;
        viewportHeight = displayHeight;
        // -1 marks "no frame size known yet", so the first updateViewport call with a frame always
        // sees a change.
        imageWidth = -1;
        imageHeight = -1;

        regionCenters = new HashMap<>();
        // Copy-on-write lists let a reader iterating a returned view see a fixed snapshot even if
        // an update adds or clears entries meanwhile.
        regionVertices = new CopyOnWriteArrayList<>();
        histogramBars = new CopyOnWriteArrayList<>();
        pointCircles = new CopyOnWriteArrayList<>();
    }

    int getImageHeight()
    {
        return imageHeight;
    }

    int getImageWidth()
    {
        return imageWidth;
    }

    float[] getCenterVertices()
    {
        return centerVertices;
    }

    /**
     * Get region vertices of ROI (region of interest)
     * @return region vertices
     */
    List<float[]> getRegionVertices()
    {
        return Collections.unmodifiableList(regionVertices);
    }

    /**
     * Get histograms bar vertices to render
     * @return histogram bar vertices
     */
    List<float[]> getHistogramBars()
    {
        return Collections.unmodifiableList(histogramBars);
    }

    /**
     * Get circle vertices around the region centers to render
     * @return region center circle vertices
     */
    List<float[]> getPointCircles()
    {
        return Collections.unmodifiableList(pointCircles);
    }

    /**
     * The buffer is sized from the frame and reused while later frames carry the same number of
     * bytes; a frame of another size allocates a new buffer.
     */
    void setFrame(AnuraVideoFrame frame)
    {
        this.frame = frame;
        if (pixelData == null || pixelData.length != frame.getPixelData().length) {
            pixelData = new byte[frame.getPixelData().length];
        }

        // Copies into the core's own array, so later writes to the frame's buffer don't reach what
        // is drawn.
        System.arraycopy(frame.getPixelData(), 0, pixelData, 0, pixelData.length);
    }

    /**
     * Get pixel data to render
     * @return pixel data
     */
    byte[] getPixelData()
    {
        return pixelData;
    }

    int getViewportHeight()
    {
        return viewportHeight;
    }

    int getViewportWidth()
    {
        return viewportWidth;
    }

    int getViewportX()
    {
        return viewportX;
    }

    int getViewportY()
    {
        return viewportY;
    }

    void setHistogramBinWidth(int histogramBinWidth)
    {
        AnuLogUtil.d(TAG,"setHistogramBinWidth histogramBinWidth="+histogramBinWidth);
        this.histogramBinWidth = histogramBinWidth;

        // Example: a bin width of 2 gives a histogram 64 display pixels wide.
        histogramSpan = histogramBinWidth * 32;

        // center point
        ImageUtils.Circle circle = ImageUtils.getCircle(
            displayWidth, displayHeight, 0.45f);
        AnuLogUtil.d(TAG,circle.toString());
        centerX = circle.centerX;
        centerY = circle.centerY;
        radius = circle.radius;
    }

    void updateHistograms(Map<Pair<String, String>, Mat> histograms)
    {
        // A null map empties bars and circles; centerVertices keeps its old contents.
        if (histograms == null) {
            histogramBars.clear();
            pointCircles.clear();
            return;
        }

        // Slots are added when a map holds more keys than before, so get(index) and
        // centerVertices stay in range. Each histogram needs 32 bins × 4 floats (two endpoints
        // per bar) = 128.
        if (histogramBars.size() < histograms.size()) {
            int defaultBins = 32 * 4;
            for (int i = histogramBars.size(); i < histograms.size(); i++) {
                float[] barVertice = new float[defaultBins];
                histogramBars.add(barVertice);
            }
        }

        // Each circle is a fan: one center vertex plus 29 rim points, two floats apiece, 60 floats
        // in all.
        if (pointCircles.size() < histograms.size()) {
            for (int i = pointCircles.size(); i < histograms.size(); i++) {
                pointCircles.add(new float[(29 * 2) + 2]);
            }
        }

        // The lists and this array only grow; slots past the current map size keep whatever an
        // earlier, larger map left in them.
        if (centerVertices == null || centerVertices.length < histograms.size() * 4) {
            centerVertices = new float[histograms.size() * 4];
        }

        float startLeftX;
        float startTopY;
        int index = 0;
        // Slot index follows the map's iteration order, so a key keeps the same slot only while
        // the map iterates the same way.
        for (Pair<String, String> key : histograms.keySet()) {
            // Only the first 32 values of the profile are read, so it must hold at least that
            // many.
            float[] row = HistogramProfiles.normalizedRowProfile(histograms.get(key));

            // 4 histograms
            // top left
            startLeftX = centerX;
            startTopY = centerY;
            // index % 4 picks a quadrant, so a fifth histogram reuses the top-left position of the
            // first. Example with center (540, 960) and radius 400: top-left starts at x 340, y
            // 560.
            if (index % 4 == 0) {
                startLeftX = centerX - radius / 2f;
                startTopY = centerY - radius;
            }

            // top right
            if (index % 4 == 1) {
                startLeftX = centerX + radius / 4f;
                startTopY = centerY - radius;
            }

            // bottom left
            if (index % 4 == 2) {
                startLeftX = centerX - radius / 2f;
                // The bottom row sits below the circle by the radius plus half a histogram width.
                startTopY = centerY + radius + histogramSpan / 2f;
            }

            // bottom right
            if (index % 4 == 3) {
                startLeftX = centerX + radius / 4f;
                startTopY = centerY + radius + histogramSpan / 2f;
            }

            float[] barVertice = histogramBars.get(index);

            // With a zero display width the division below is skipped and the bars keep their
            // previous values.
            if (displayWidth > 0) {
                float y;
                float barHeight = (float) displayHeight / 10f;
                // Bin step in NDC: 2 px across a 1080 px display gives 2/1080*2 ≈ 0.0037.
                float interval = (float) (histogramBinWidth * 1f / displayWidth * 2);
                float vartexLeftX = startLeftX;
                vartexLeftX = toNormalizedX(vartexLeftX, displayWidth);
                for (int pos = 0; pos < 32; pos++) {
                    y = row[pos];
                    // The 0.01 floor keeps empty bins visible as short bars.
                    if (y <= 0.01f) {
                        y = 0.01f;
                    }
                    // Each bin is a vertical segment: both endpoints share x, with the bottom at
                    // startTopY and the top raised by y × barHeight in NDC. Example on a 1920 px
                    // tall display with y = 0.5: 0.5 × 192 / 1920 × 2 = 0.1 upward.
                    barVertice[pos * 4] = vartexLeftX;
                    barVertice[pos * 4 + 1] = toNormalizedY(startTopY, displayHeight);
                    barVertice[pos * 4 + 2] = vartexLeftX;
                    barVertice[pos * 4 + 3] = toNormalizedY(startTopY, displayHeight) +
                            (y * barHeight / (float)displayHeight * 2f);
                    vartexLeftX += interval;
                }
            }

            // Middle of the histogram, where its connecting line starts.
            float vartexCenterX = startLeftX + (histogramSpan / 2f);
            if (regionCenters.containsKey(key)) {
                Point center = regionCenters.get(key);
                centerVertices[index * 4] = toNormalizedX(vartexCenterX, displayWidth);
                centerVertices[index * 4 + 1] = toNormalizedY(startTopY, displayHeight);
                // The region end is scaled by the image size, which updateViewport sets from the
                // current frame.
                centerVertices[index * 4 + 2] = toNormalizedX(center.x, imageWidth);
                centerVertices[index * 4 + 3] = toNormalizedY(center.y, imageHeight);

                float[] pointVertice = pointCircles.get(index);
                float x = (float) center.x;
                float y = (float) center.y;
                // The radius is in NDC, not pixels, so the circle looks elliptical whenever the
                // viewport is not square.
                float r = 0.01f;
                int pointNum = 29;
                float xNorm = toNormalizedX(x, imageWidth);
                float yNorm = toNormalizedY(y, imageHeight);
                int vertexIdx = 0;
                pointVertice[vertexIdx++] = xNorm;
                pointVertice[vertexIdx++] = yNorm;
                for (int i = 0; i < pointNum; i++) {
                    // i runs from 0 to 28 in 28 steps, so the last rim point lands at 2π on top of
                    // the first and closes the fan.
                    float angle = (float) ((i * 1f / (pointNum - 1)) * 2 * Math.PI);

                    float pointX = (float) (xNorm + r * Math.cos(angle));
                    float pointY = (float) (yNorm + r * Math.sin(angle));
                    pointVertice[vertexIdx++] = pointX;
                    pointVertice[vertexIdx++] = pointY;
                }
            } else {
                // A region without a known center gets an all-zero segment, and its circle slot
                // keeps its previous contents.
                centerVertices[index * 4] = 0f;
                centerVertices[index * 4 + 1] = 0f;
                centerVertices[index * 4 + 2] = 0f;
                centerVertices[index * 4 + 3] = 0f;
            }
            index++;
        }
    }

    /**
     * Maps 0..width to -1..1; for example, x 540 of 1080 becomes 0.
     */
    float toNormalizedX(double x, double width)
    {
        return (float) (2d * x / width - 1);
    }

    /**
     * Flips the axis: y 0 (the top) becomes 1 and y equal to height becomes -1.
     */
    float toNormalizedY(double y, double height)
    {
        return (float) (1 - 2d * y / height);
    }

    void updateRegions(Map<Pair<String, String>, List<Point>> regions)
    {
        if (regions != null) {
            // Rebuilt from scratch on each call, with three floats per point and z fixed at 0,
            // scaled by the image size from updateViewport.
            regionVertices.clear();
            for (List<Point> points : regions.values()) {
                float[] vertice = new float[points.size() * 3];
                int i = 0;
                for (Point point : points) {
                    vertice[i * 3 + 0] = toNormalizedX(point.x, imageWidth);
                    vertice[i * 3 + 1] = toNormalizedY(point.y, imageHeight);
                    vertice[i * 3 + 2] = 0f;
                    i++;
                }
                regionVertices.add(vertice);
            }
        } else {
            regionVertices.clear();
        }
    }

    void setRegionCenters(Map<Pair<String, String>, Point> regionCenters)
    {
        if (regionCenters != null) {
            // Merges into the stored map: keys from earlier calls stay until a null map clears
            // everything.
            this.regionCenters.putAll(regionCenters);
        } else {
            this.regionCenters.clear();
        }
    }

    boolean updateViewport()
    {
        // Returns true only when the frame's format size differs from the last one seen, so a
        // caller can react just to size changes.
        if (frame == null) {
            return false;
        }

        int imageWidth = frame.getVideoFormat().getWidth();
        int imageHeight = frame.getVideoFormat().getHeight();
        if (this.imageWidth == imageWidth && this.imageHeight == imageHeight) {
            return false;
        }

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        AnuLogUtil.d(TAG,MessageUtils.startBuilder("GL display width: ").append(displayWidth)
                .append(" display height: ").append(displayHeight)
                .append(" image width: ").append(imageWidth)
                .append(" image height: ").append(imageHeight)
                .toString());

        ImageUtils.ViewPort imageViewPort = ImageUtils.getImageViewPort(displayWidth, displayHeight,
                imageWidth, imageHeight);
        this.viewportWidth = imageViewPort.viewportWidth;
        this.viewportHeight = imageViewPort.viewportHeight;
        this.viewportX = imageViewPort.viewportX;
        this.viewportY = imageViewPort.viewportY;

        return true;
    }

    @Override
    public void close()
    {
        AnuLogUtil.d(TAG, "Closing opengl resources...");

        // Only the pixel copy is dropped; vertex lists and other state remain, and a later
        // setFrame would allocate a fresh buffer.
        pixelData = null;
    }
}

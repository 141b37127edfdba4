/*
 * Bridges a GLSurfaceView to the drawing code: each surface size change builds a fresh GlCore for
 * the new width and height, then calls onCoreCreated so a subclass can set itself up against it.
 * Frame, histogram, region-center and region updates go to that core and are dropped while no core
 * exists yet. render() draws up to four layers in a fixed order, each gated by a switch that the
 * show methods set. The GL drawing itself is left to the subclass.
 */
package ai.dordevik.anurasdk.render.opengl;

import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.render.Render;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

import android.opengl.GLSurfaceView;
import android.util.Pair;

import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Basic OpenGL ES 2.0 renderer, it keeps the display switches and forwards
 * video frame, region and histogram updates to GlCore.
 */
public abstract class AbstractGlRenderer implements GLSurfaceView.Renderer, Render
{
    private static final String TAG = "AbstractGlRenderer";

    /**
     * Single slot for the texture handle; -1 is the value GlUtils.loadTexture reads as "create a
     * new texture", and it returns the handle to store back here.
     */
    protected int[] textureIds = new int[]{-1};

    private boolean imageFrameEnabled = true;
    private boolean featureRegionEnabled = false;
    private boolean histogramsEnabled = false;
    /**
     * Left unset, so it starts false like the region and histogram switches; only the image frame
     * is shown by default.
     */
    private boolean lineFromRegionToHistEnabled;
    protected GlCore core;
    private UpdateFrameListener updateFrameListener;

    @Override
    public void close()
    {
        if (core != null) {
            core.close();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // This may be called if the device was rotated.
        this.core = new GlCore(width, height);
        // Called after the field is assigned so the subclass sees the new core.
        onCoreCreated();
        AnuLogUtil.d(TAG,"GLCore is created");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    }

    @Override
    public void render()
    {
        // Layers run in this order: image, region outlines, connecting lines, histograms; a
        // disabled layer is skipped entirely.
        if (imageFrameEnabled) {
            drawImageFrame();
        }
        if (featureRegionEnabled) {
            drawFeatureRegion();
        }
        if (lineFromRegionToHistEnabled) {
            drawLineFromRegionToHist();
        }
        if (histogramsEnabled) {
            drawHistograms();
        }
    }

    @Override
    public void setUpdateFrameListener(UpdateFrameListener updateFrameListener)
    {
        this.updateFrameListener = updateFrameListener;
    }

    @Override
    public void showFeatureRegion(boolean enabled)
    {
        this.featureRegionEnabled = enabled;
    }

    @Override
    public void showHistograms(boolean enabled)
    {
        this.histogramsEnabled = enabled;
    }

    @Override
    public void showImageFrame(boolean enabled)
    {
        this.imageFrameEnabled = enabled;
    }

    @Override
    public void showLineFromRegionToHist(boolean enabled)
    {
        this.lineFromRegionToHistEnabled = enabled;
    }

    @Override
    public void updateFrame(AnuraVideoFrame videoFrame)
    {
        // Before the first surface change there is no core, so the frame is discarded and the
        // listener is not told either.
        if (core != null) {
            core.setFrame(videoFrame);

            if (updateFrameListener != null) {
                updateFrameListener.onUpdateFrame(videoFrame);
            }
        }
    }

    @Override
    public void updateHistograms(Map<Pair<String, String>, Mat> histograms)
    {
        if (core != null) {
            core.updateHistograms(histograms);
        }
    }

    @Override
    public void updateRegionCenter(Map<Pair<String, String>, Point> centers)
    {
        if (core != null) {
            core.setRegionCenters(centers);
        }
    }

    @Override
    public void updateRegions(Map<Pair<String, String>, List<Point>> regions)
    {
        if (core != null) {
            core.updateRegions(regions);
        }
    }

    /**
     * Call after onCoreCreated to draw image frame
     */
    protected abstract void drawImageFrame();

    /**
     * Call after onCoreCreated to draw feature region
     */
    protected abstract void drawFeatureRegion();

    /**
     * Call after onCoreCreated to draw line from region to histograms
     */
    protected abstract void drawLineFromRegionToHist();

    /**
     * Call after onCoreCreated to draw histograms
     */
    protected abstract void drawHistograms();

    /**
     * Create GlCore will trigger this method, and initial some variables here.
     */
    protected abstract void onCoreCreated();
}

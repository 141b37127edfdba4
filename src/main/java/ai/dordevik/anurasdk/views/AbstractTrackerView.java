/*
 * An abstract Android View that draws a mask and a measurement progress indicator on top of a
 * camera image, each turned on by its own flag. Subclasses supply setup, drawMask and
 * drawMeasurementProgress, and read the protected state that the public setters store. Most
 * setters call postInvalidate, which may be called from a non-UI thread, so the next onDraw picks
 * up the new state. The histogram and colour methods have empty bodies and act as hooks for
 * subclasses to override.
 */
package ai.dordevik.anurasdk.views;

import ai.dordevik.anurasdk.utils.ImageUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbstractTrackerView extends View {
    private static final String TAG = AbstractTrackerView.class.getSimpleName();

    protected Context context;

    protected TrackerViewListener listener;
    protected double progressPercent;
    protected double measurementDurationSecs;
    protected boolean showMeasurementProgress;
    protected float imageWidth;
    protected float imageHeight;
    /**
     * Starts as a fresh instance, so drawMask has a non-null box until setFaceTargetBox stores
     * whatever it is given.
     */
    protected ImageUtils.FaceTargetBox targetBox = new ImageUtils.FaceTargetBox();
    protected boolean showMask;

    public AbstractTrackerView(Context context) {
        this(context, null);
    }

    public AbstractTrackerView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * The one- and two-argument constructors funnel here with null attributes and a default style
     * of 0. Because setup() runs inside this constructor, a subclass's own field initializers have
     * not yet run when its setup is called.
     */
    public AbstractTrackerView(Context context, AttributeSet attr, int ref) {
        super(context, attr, ref);

        this.context = context;
        setup();
    }


    /**
     * Initialize graphical entities if any
     */
    protected abstract void setup();

    /**
     * Remove any references
     */
    public void destroy() {
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showMask) {
            drawMask(canvas);
        }

        // The mask is drawn before the progress indicator, so the progress drawing appears on top
        // when both flags are set.
        if (showMeasurementProgress) {
            drawMeasurementProgress(canvas);
        }
    }

    public void setFaceTargetBox(ImageUtils.FaceTargetBox targetBox) {
        this.targetBox = targetBox;
        postInvalidate();
    }

    /**
     * Unlike the other setters, this one does not request a redraw, so the new size takes effect
     * only when something else triggers onDraw.
     */
    public void setImageDimension(float imageWidth, float imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }


    public void setListener(TrackerViewListener viewListener) {
        listener = viewListener;
    }

    public void setMeasurementDuration(double measurementDuration) {
        this.measurementDurationSecs = measurementDuration;
    }

    /**
     * Only the upper bound is clamped: 120.5 is stored as 100.0, while 37.0 or a negative value is
     * stored unchanged.
     */
    public void setMeasurementProgress(float progressPercent) {
        this.progressPercent = Math.min(progressPercent, 100.0);
        postInvalidate();
    }

    public void showMask(boolean showMask) {
        this.showMask = showMask;
        postInvalidate();
    }

    public void showMeasurementProgress(boolean showMeasurementProgress) {
        this.showMeasurementProgress = showMeasurementProgress;
        postInvalidate();
    }

    /**
     * Draw the mask based on the targetbox provided
     *
     * @param canvas the canvas to draw with
     */
    protected abstract void drawMask(Canvas canvas);

    /**
     * Draw the measurement progress indicator
     *
     * @param canvas the canvas to draw with
     */
    protected abstract void drawMeasurementProgress(Canvas canvas);

    /**
     * Replace the histograms with the ones provided
     */
    public void setHistograms(float[] rhistogram, float[] ghistogram) {
    }

    public void showHistograms(boolean show){}

    public void setHistogramColor(Paint color){}

    public void flipHistoColor(boolean flip){}

    public void flipTrackerColor(boolean flip){}

    public void setTrackerColor(Paint color){}


    /**
     * The parameters match those of View.onSizeChanged: new width and height, then old width and
     * height.
     */
    public interface TrackerViewListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}

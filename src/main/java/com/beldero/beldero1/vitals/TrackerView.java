/*
 * Draws the measurement overlay on top of AbstractTrackerView. setup creates the paints. drawMask
 * cuts an oval hole for the face target out of a translucent black layer and outlines it, and
 * drawMeasurementProgress fills a bar whose length follows progressPercent. Sizes come from the
 * base class's fields imageWidth, imageHeight, targetBox and progressPercent. onSizeChanged passes
 * every resize to the listener so it can recompute targetBox.
 */
package com.beldero.beldero1.vitals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import ai.dordevik.anurasdk.utils.ImageUtils;
import ai.dordevik.anurasdk.views.AbstractTrackerView;

/**
 * Overlay of the measurement screen (tracker_ui_view): darkens everything outside the face target
 * box and draws the measurement progress as a bar along the bottom. It reports its size to the
 * listener, which turns it into the face target box.
 */
public class TrackerView extends AbstractTrackerView {

    private Paint maskPaint;
    private Paint outlinePaint;
    private Paint progressPaint;

    public TrackerView(Context context) {
        super(context);
    }

    public TrackerView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void setup() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 160 out of 255 darkens the area outside the target to about 63% black.
        maskPaint.setColor(Color.argb(160, 0, 0, 0));
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(6);
        progressPaint = new Paint();
        progressPaint.setColor(Color.rgb(86, 203, 143));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a listener the new size is not forwarded.
        if (listener != null)
            listener.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The box percentages are of the image viewport, as ImageUtils.getFaceTargetBox computes them.
     */
    private RectF targetRect() {
        // The viewport is the part of this view that the camera image fills. The target box
        // percentages are scaled to it, not to the whole view.
        ImageUtils.ViewPort viewPort = ImageUtils.getImageViewPort(getWidth(), getHeight(), (int) imageWidth, (int) imageHeight);
        float width = (float) (viewPort.viewportWidth * targetBox.boxWidth_pct / 100);
        float height = (float) (viewPort.viewportHeight * targetBox.boxHeight_pct / 100);
        float centerX = (float) (viewPort.viewportX + viewPort.viewportWidth * targetBox.boxCenterX_pct / 100);
        float centerY = (float) (viewPort.viewportY + viewPort.viewportHeight * targetBox.boxCenterY_pct / 100);
        // Example: a 1000x600 viewport at (0, 100), with a box 50% wide and 60% high centred at
        // 50%/50%, gives width 500, height 360 and centre (500, 400). The result is RectF(250,
        // 220, 750, 580).
        return new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    @Override
    protected void drawMask(Canvas canvas) {
        RectF target = targetRect();
        Path mask = new Path();
        // EVEN_ODD turns the oval inside the full-view rectangle into a hole, so only the area
        // outside the target is darkened.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addOval(target, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawOval(target, outlinePaint);
    }

    @Override
    protected void drawMeasurementProgress(Canvas canvas) {
        // The bar is one fiftieth of the view height. For example, a 1000x2000 view at 40%
        // progress fills from (0, 1960) to (400, 2000).
        float barHeight = getHeight() / 50f;
        canvas.drawRect(0, getHeight() - barHeight, (float) (getWidth() * progressPercent / 100), getHeight(), progressPaint);
    }
}

/*
 * Draws image frames and overlays with OpenGL ES 2.0 shaders, as the GLES20 flavour of
 * AbstractGlRenderer. onCoreCreated builds a texture program and a flat-color program for lines,
 * plus two vertex buffer objects for the full-screen quad; the texture program's fragment shader
 * swaps red and blue when the VideoFormat is BGRA. onDrawFrame applies any pending viewport,
 * derives the histogram line width from it, uploads the pixel data of core through
 * GlUtils.loadTexture and calls render(). The region, histogram and circle hooks copy their float
 * arrays into client-side FloatBuffers that are cached by draw index and refilled on later frames.
 */
package ai.dordevik.anurasdk.render.opengl;

import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.anurasdk.utils.BufferUtils;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLES20Renderer extends AbstractGlRenderer {
    private static final String TAG = "GLES20Renderer";

    /**
     * Program ids from onCoreCreated; both are built again on every surface creation.
     */
    private int textureProgram;
    private int colorProgram;

    /**
     * Copy of the center vertices, allocated on the first frame and refilled on each later one in
     * drawLineFromRegionToHist.
     */
    private FloatBuffer pointBuffer;

    /**
     * Buffer object ids for the quad, -1 until glGenBuffers fills them in onCoreCreated.
     */
    private int[] texCoordBuffer = new int[]{-1};
    private int[] positionBuffer = new int[]{-1};

    private int positionLocation = -1;
    private int texCoordLocation = -1;

    /**
     * Size of the texture in textureIds[0]; a frame of a different size deletes that texture so a
     * new one is made.
     */
    private int textureWidth = -1;
    private int textureHeight = -1;

    private int colorPositionLocation = -1;
    private int colorLocation = -1;

    /**
     * Color for center lines, circles and histograms, with each channel in 0..1; opaque white
     * until setHistogramsColor is called.
     */
    private float mRed = 1.0f, mGreen = 1.0f, mBlue = 1.0f, mAlpha = 1.0f;

    /**
     * Histogram line width in pixels, set by updateLineWidth from the viewport width; -1 until a
     * viewport has been applied.
     */
    private int lineWidth = -1;

    /**
     * Per-index caches: the n-th array drawn in a frame is copied into the n-th buffer, and a list
     * grows only when a frame draws more arrays than any frame before it.
     */
    private List<FloatBuffer> regionBuffers;
    private List<FloatBuffer> histogramBuffers;
    private List<FloatBuffer> centerBuffers;

    private VideoFormat videoFormat;

    public GLES20Renderer(VideoFormat videoFormat) {
        this.videoFormat = videoFormat;

        regionBuffers = new ArrayList<>();
        histogramBuffers = new ArrayList<>();
        centerBuffers = new ArrayList<>();
    }

    @Override
    protected void onCoreCreated() {
        AnuLogUtil.d(TAG, "Setup GL20...");

        // Load Texture Program (BGRA input is swizzled in the fragment shader)
        if (videoFormat.getColorFormat() == VideoFormat.ColorFormat.BGRA) {
            textureProgram = GlUtils.createProgram(
                    "attribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n\tgl_Position = aPosition;\n\tvTextureCoord = aTextureCoord;\n}\n",
                    "precision mediump float;\nuniform sampler2D sTexture;\nvarying vec2 vTextureCoord;\nvoid main() {\n  vec4 color = texture2D(sTexture, vTextureCoord);\n  gl_FragColor = vec4(color.z,color.y,color.x,color.w);\n}");
        } else {
            textureProgram = GlUtils.createProgram(
                    "attribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n\tgl_Position = aPosition;\n\tvTextureCoord = aTextureCoord;\n}\n",
                    "precision mediump float;\nuniform sampler2D sTexture;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}");
        }

        // Get attribute/uniform locations
        positionLocation = GLES20.glGetAttribLocation(textureProgram, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(textureProgram, "aTextureCoord");
        int samplerLocation = GLES20.glGetUniformLocation(textureProgram, "sTexture");

        // Load line Program
        colorProgram = GlUtils.createProgram(
                "attribute vec4 vPosition;\n\nvoid main() {\n    gl_Position = vPosition;\n}",
                "precision mediump float;\nuniform vec4 u_color;\nvoid main()\n{\n    gl_FragColor = u_color;\n}");
        colorPositionLocation = GLES20.glGetAttribLocation(colorProgram, "vPosition");
        colorLocation = GLES20.glGetUniformLocation(colorProgram, "u_color");

        // Point the sampler uniform to GL_TEXTURE5
        GLES20.glUseProgram(textureProgram);
        // The sampler is fixed to texture unit 5 once here; drawImageFrame activates GL_TEXTURE5
        // so the sampler reads the frame texture.
        GLES20.glUniform1i(samplerLocation, 5);
        GLES20.glUseProgram(0);

        // Create texture coordinate buffer
        GLES20.glGenBuffers(1, texCoordBuffer, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBuffer[0]);
        // 8 floats × 4 bytes = 32 bytes, which holds 4 vertices of 2 texture coordinates each for
        // the quad.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                8 * (Float.SIZE / 8),
                BufferUtils.getNativeOrderBuffer(GlUtils.getTextureCoords(0, false, true), null),
                GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Create position vertices buffer
        GLES20.glGenBuffers(1, positionBuffer, 0);
        FloatBuffer vertexBuffer = BufferUtils.getNativeOrderBuffer(GlUtils.VERTEX_COORDS, null);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, positionBuffer[0]);
        // Also 32 bytes: the 4 corner positions of the strip drawn with glDrawArrays(..., 0, 4).
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                8 * (Float.SIZE / 8),
                vertexBuffer,
                GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Blending
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Programs and buffers are created here on every surface creation. GLES20 calls are
        // static, so no gl handle is kept. A new context holds none of the previous textures.
        textureIds[0] = -1;
        onCoreCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        // A change of viewport also recomputes the histogram line width, which depends on the
        // viewport width.
        if (core.updateViewport()) {
            GLES20.glViewport(core.getViewportX(), core.getViewportY(), core.getViewportWidth(), core.getViewportHeight());
            updateLineWidth();
        }
    }

    /**
     * Derives the line width as one 256th of the viewport width, clamps it to the range the driver
     * reports, and passes it to core as the histogram bin width. Example: a 1080 px viewport gives
     * 1080 / 8 / 32 = 4.2, which truncates to 4; a driver range of 1–1 turns that into 1.
     */
    private void updateLineWidth() {
        if (this.core == null)
            return;

        final int[] values = new int[2];
        GLES20.glGetIntegerv(GLES20.GL_ALIASED_LINE_WIDTH_RANGE, values, 0);
        AnuLogUtil.d(TAG, "LINE_WIDTH_RANGE " + values[0] + "-" + values[1]);

        // Taking min and max keeps the clamp correct whichever order the two values come back in.
        final int min = Math.min(values[0], values[1]);
        final int max = Math.max(values[0], values[1]);

        // Update line width
        lineWidth = (int) ((core.getViewportWidth() / 8f) / 32f);

        if (lineWidth < min)
            lineWidth = min;

        if (lineWidth > max)
            lineWidth = max;

        core.setHistogramBinWidth(lineWidth);
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        // Clear canvas
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (this.core != null) {
            if (core.updateViewport()) {
                GLES20.glViewport(core.getViewportX(), core.getViewportY(), core.getViewportWidth(), core.getViewportHeight());
                updateLineWidth();
            }

            // Update texture
            if (core.getPixelData() != null && (core.getImageWidth() >= 0 && core.getImageHeight() >= 0)) {
                // Sub-image uploads only fit the size the texture was created with, so a new size
                // gets a new texture.
                if (core.getImageWidth() != textureWidth || core.getImageHeight() != textureHeight) {
                    if (textureIds[0] != -1) GLES20.glDeleteTextures(1, textureIds, 0);
                    textureIds[0] = -1;
                    textureWidth = core.getImageWidth();
                    textureHeight = core.getImageHeight();
                }
                // loadTexture receives the current id, which is -1 after a reset or a new context,
                // and its result is kept as the texture id. Example: 640×480 frames reuse one id;
                // a switch to 1280×720 deletes that texture and passes -1.
                this.textureIds[0] = GlUtils.loadTexture(
                        ByteBuffer.wrap(core.getPixelData()),
                        core.getImageWidth(),
                        core.getImageHeight(), this.textureIds[0]);
            }
            render();
        }
    }

    @Override
    protected void drawImageFrame() {
        /*
         * Draw image
         */
        GLES20.glUseProgram(textureProgram);

        // load the position buffer
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, positionBuffer[0]);
        // Stride is 2 floats × 4 bytes = 8 bytes. The attribute keeps positionBuffer as its source
        // after the unbind, and leaving GL_ARRAY_BUFFER at 0 lets the overlay hooks pass
        // client-side FloatBuffers as pointers.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * (Float.SIZE / 8), 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // load the texture coordinate buffer
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBuffer[0]);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * (Float.SIZE / 8), 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Bind Texture(GL_TEXTURE5) to shader uniform
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

        // Draw the object using the buffers as vertex inputs
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0); // clean up texture binding
        GLES20.glUseProgram(0);
    }

    @Override
    protected void drawLineFromRegionToHist() {
        // Line points color
        GLES20.glLineWidth(4f);

        GLES20.glUseProgram(colorProgram);
        GLES20.glEnableVertexAttribArray(colorPositionLocation);
        // The connecting lines and circles share the histogram color.
        GLES20.glUniform4f(colorLocation, mRed, mGreen, mBlue, mAlpha);
        if (core.getCenterVertices() != null) {
            // After the first frame, getNativeOrderBuffer is given the previous buffer to refill.
            if (pointBuffer == null) {
                pointBuffer = BufferUtils.getNativeOrderBuffer(core.getCenterVertices(), null);
            } else {
                pointBuffer = BufferUtils.getNativeOrderBuffer(core.getCenterVertices(), pointBuffer);
            }
            // Draw lines
            GLES20.glVertexAttribPointer(colorPositionLocation, 2, GLES20.GL_FLOAT, false, 0, pointBuffer);
            // GL_LINES pairs consecutive vertices: 8 floats make 4 vertices and 2 segments.
            int vertexCount = core.getCenterVertices().length / 2;

            final short[] indexBuffer = new short[vertexCount];
            for (short i = 0; i < vertexCount; i++)
                indexBuffer[i] = i;

            GLES20.glDrawElements(GLES20.GL_LINES, indexBuffer.length,
                    GLES20.GL_UNSIGNED_SHORT, BufferUtils.getNativeOrderBuffer(indexBuffer));

            // Draw circle
            int bufferIdx = 0;
            // Circles are drawn only when center vertices exist. Each circle is a fan of 30
            // vertices, so every array must hold at least 60 floats.
            for (float[] circle : core.getPointCircles()) {
                FloatBuffer vertices;
                // The first time an index appears, a buffer is allocated and cached; later frames
                // refill the cached buffer.
                if (centerBuffers.size() <= bufferIdx) {
                    vertices = BufferUtils.getNativeOrderBuffer(circle, null);
                    centerBuffers.add(vertices);
                    AnuLogUtil.d(TAG, "Allocate center buffer " + bufferIdx);
                } else {
                    vertices = BufferUtils.getNativeOrderBuffer(circle, centerBuffers.get(bufferIdx));
                }
                bufferIdx++;

                GLES20.glVertexAttribPointer(colorPositionLocation, 2, GLES20.GL_FLOAT, false, 0, vertices);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 30);
            }
        }

        GLES20.glDisableVertexAttribArray(colorPositionLocation);
        GLES20.glUseProgram(0);
    }

    @Override
    protected void drawFeatureRegion() {
        // Draw features region
        GLES20.glLineWidth(5f);
        GLES20.glUseProgram(colorProgram);

        GLES20.glEnableVertexAttribArray(this.colorPositionLocation);

        GLES20.glUniform4f(colorLocation, 1f, 1f, 1f, 1f);
        int bufferIdx = 0;
        for (float[] region : core.getRegionVertices()) {
            FloatBuffer vertices;
            if (regionBuffers.size() <= bufferIdx) {
                vertices = BufferUtils.getNativeOrderBuffer(region, null);
                regionBuffers.add(vertices);
                AnuLogUtil.d(TAG, "Allocate region buffer " + bufferIdx);
            } else {
                vertices = BufferUtils.getNativeOrderBuffer(region, regionBuffers.get(bufferIdx));
            }
            bufferIdx++;

            // Region vertices have three floats each, unlike the two-float histogram and center
            // arrays, so 12 floats give a closed outline with 4 corners.
            GLES20.glVertexAttribPointer(this.colorPositionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices);
            int vertexCount = region.length / 3;

            final short[] indexBuffer = new short[vertexCount];
            for (short i = 0; i < vertexCount; i++)
                indexBuffer[i] = i;

            GLES20.glDrawElements(GLES20.GL_LINE_LOOP, indexBuffer.length,
                    GLES20.GL_UNSIGNED_SHORT, BufferUtils.getNativeOrderBuffer(indexBuffer));
        }

        GLES20.glDisableVertexAttribArray(this.colorPositionLocation);
        GLES20.glUseProgram(0);
    }

    @Override
    protected void drawHistograms() {

        // Draw Histograms Lines
        GLES20.glLineWidth(4f);
        GLES20.glUseProgram(colorProgram);

        GLES20.glEnableVertexAttribArray(colorPositionLocation);

        GLES20.glUniform4f(colorLocation, mRed, mGreen, mBlue, mAlpha);
        // Replaces the 4f set above with the width derived from the viewport.
        GLES20.glLineWidth(lineWidth);

        int bufferIdx = 0;
        for (float[] histogram : core.getHistogramBars()) {
            FloatBuffer vertices;
            if (histogramBuffers.size() <= bufferIdx) {
                vertices = BufferUtils.getNativeOrderBuffer(histogram, null);
                histogramBuffers.add(vertices);
                AnuLogUtil.d(TAG, "Allocate histogram buffer " + bufferIdx);
            } else {
                vertices = BufferUtils.getNativeOrderBuffer(histogram, histogramBuffers.get(bufferIdx));
            }
            bufferIdx++;

            // Draw histogram line
            GLES20.glVertexAttribPointer(colorPositionLocation, 2, GLES20.GL_FLOAT, false, 0, vertices);
            // Drawn as GL_LINES, so each bar is one segment of two vertices, which is 4 floats per
            // bar.
            int vertexCount = histogram.length / 2;

            final short[] indexBuffer = new short[vertexCount];
            for (short i = 0; i < vertexCount; i++)
                indexBuffer[i] = i;

            GLES20.glDrawElements(GLES20.GL_LINES, indexBuffer.length,
                    GLES20.GL_UNSIGNED_SHORT, BufferUtils.getNativeOrderBuffer(indexBuffer));
        }

        GLES20.glDisableVertexAttribArray(colorPositionLocation);
        GLES20.glUseProgram(0);
    }

    @Override
    public void setHistogramsColor(int alpha, int r, int g, int b) {
        // Channels arrive in 0..255 and are scaled to 0..1 for the u_color uniform; for example,
        // 128 becomes about 0.502.
        mRed = r / 255f;
        mGreen = g / 255f;
        mBlue = b / 255f;
        mAlpha = alpha / 255f;
    }

    @Override
    public void close() {
        super.close();
        // Dropping the cached buffers makes the next draw allocate fresh ones.
        this.regionBuffers.clear();
        this.histogramBuffers.clear();
        this.pointBuffer = null;
    }

}

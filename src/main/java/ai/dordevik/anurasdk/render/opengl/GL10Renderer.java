/*
 * Draws image frames, region outlines and histogram lines with the fixed-function OpenGL ES 1.0
 * API, as the GL10 flavour of AbstractGlRenderer. onSurfaceCreated stores the GL10 handle that
 * every draw hook uses, then sets blending and turns off unused states. onDrawFrame clears the
 * screen, applies any pending viewport, uploads the pixel data of core into a single RGBA texture
 * and calls render(). Each draw hook sets both matrices to identity, so its coordinates are read
 * directly as clip space, and pops them when it is done. The texture id array and core come from
 * the base class.
 */
package ai.dordevik.anurasdk.render.opengl;

import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.anurasdk.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL10Renderer extends AbstractGlRenderer {
    private static final String TAG = "GL10Renderer";

    /**
     * Handle from the latest onSurfaceCreated; the draw hooks use it, so they can only run after a
     * surface exists.
     */
    private GL10 gl;

    /**
     * Size the texture was last allocated with, or -1 before the first upload; it decides between
     * reallocating and overwriting.
     */
    private int textureWidth = -1;
    private int textureHeight = -1;

    @Override
    protected void onCoreCreated() {
        AnuLogUtil.d(TAG, "Setup GL10...");

        // Rows of RGBA pixels are width × 4 bytes, so every row meets a 4-byte unpack alignment.
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 4);

        // turn off all unused options
        gl.glDisable(GL10.GL_ALPHA_TEST);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_FOG);
        gl.glDisable(GL10.GL_SCISSOR_TEST);
        gl.glDisable(GL10.GL_STENCIL_TEST);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_LIGHT0);

        // Alpha blending
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Source-over blending, so overlay colors with alpha below 1 mix with the image beneath.
        gl.glEnable(GL10.GL_BLEND);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.gl = gl;
        // A new context holds none of the previous texture objects.
        textureIds[0] = -1;
        onCoreCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        // updateViewport() is asked here and again on every frame; the viewport is set only when
        // it reports a change.
        if (core.updateViewport())
            gl.glViewport(core.getViewportX(), core.getViewportY(), core.getViewportWidth(), core.getViewportHeight());
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // The clear runs before the core check, so the view shows an empty frame until a core is
        // attached.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        if (this.core != null) {
            if (core.updateViewport())
                gl.glViewport(core.getViewportX(), core.getViewportY(), core.getViewportWidth(), core.getViewportHeight());

            // Frames with null pixel data skip the upload, and render() still runs with the
            // texture from the previous upload.
            if (core.getPixelData() != null && (core.getImageWidth() >= 0 && core.getImageHeight() >= 0)) {
                // The texture is allocated from the frame's size and reallocated when that size
                // changes. Frames of the same size overwrite it with glTexSubImage2D.
                if (textureIds[0] == -1) {
                    // First upload: create the texture, clamp its edges, filter linearly, then
                    // allocate it with this frame. Example: a 640×480 frame needs 640 × 480 × 4 =
                    // 1,228,800 bytes in getPixelData().
                    this.gl.glGenTextures(1, textureIds, 0);
                    this.gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
                    this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                    this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                    this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                    this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

                    this.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, core.getImageWidth(), core.getImageHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ByteBuffer.wrap(core.getPixelData()));
                    textureWidth = core.getImageWidth();
                    textureHeight = core.getImageHeight();
                } else if (core.getImageWidth() != textureWidth || core.getImageHeight() != textureHeight) {
                    this.gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
                    this.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, core.getImageWidth(), core.getImageHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ByteBuffer.wrap(core.getPixelData()));
                    textureWidth = core.getImageWidth();
                    textureHeight = core.getImageHeight();
                } else {
                    this.gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
                    // Same size as before: overwrite the whole texture in place without
                    // reallocating.
                    this.gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, core.getImageWidth(), core.getImageHeight(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ByteBuffer.wrap(core.getPixelData()));
                }
            }

            render();
        }
    }

    @Override
    protected void drawImageFrame() {
        // Draw image
        gl.glEnable(GL10.GL_TEXTURE_2D);  // Enable texture mapping

        // Both matrices are pushed and set to identity so VERTEX_COORDS are used as clip
        // coordinates; the pops at the end restore the caller's matrices.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // Reset the projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // Two floats per vertex; for example, 8 floats give indices 0..3 for the triangle strip.
        final int vertexCount = GlUtils.VERTEX_COORDS.length / 2;
        final short[] indexBuffer = new short[vertexCount];
        for (short i = 0; i < vertexCount; i++)
            indexBuffer[i] = i;

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // No texture is bound in this method; the strip samples the texture bound in onDrawFrame.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, BufferUtils.getNativeOrderBuffer(GlUtils.VERTEX_COORDS));
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, BufferUtils.getNativeOrderBuffer(GlUtils.getTextureCoords(0, false, true)));

        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, indexBuffer.length,
                GL10.GL_UNSIGNED_SHORT, BufferUtils.getNativeOrderBuffer(indexBuffer));

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glDisable(GL10.GL_TEXTURE_2D);
        // Pops the projection matrix, since projection is still the current mode.
        gl.glPopMatrix();

        // Restore the view matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
        // Leaves texture 0 bound; the next upload in onDrawFrame binds the texture again first.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    }

    @Override
    protected void drawLineFromRegionToHist() {

    }

    @Override
    protected void drawFeatureRegion() {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // Reset the projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();


        // Color Lines
        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glLineWidth(5f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        for (float[] region : core.getRegionVertices()) {
            FloatBuffer vertices = BufferUtils.getNativeOrderBuffer(region);

            // Three floats per vertex, so 12 floats give 4 vertices, and GL_LINE_LOOP joins the
            // last one back to the first to close the outline.
            int vertexCount = region.length / 3;
            int vertexStride = 0;

            gl.glVertexPointer(3, GL10.GL_FLOAT, vertexStride, vertices);
            short[] indexBuffer = new short[vertexCount];
            for (short i = 0; i < vertexCount; i++)
                indexBuffer[i] = i;

            gl.glDrawElements(GL10.GL_LINE_LOOP, indexBuffer.length,
                    GL10.GL_UNSIGNED_SHORT, BufferUtils.getNativeOrderBuffer(indexBuffer));
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        // Restore the matrices
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }


    @Override
    protected void drawHistograms() {

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // Reset the projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // Draw Histograms Lines
        int vertexStride = 0;
        gl.glColor4f(1f, 0f, 0f, 1f);
        gl.glLineWidth(4f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        int vertexCount;
        if (core.getCenterVertices() != null) {
            FloatBuffer vertices = BufferUtils.getNativeOrderBuffer(core.getCenterVertices());

            // Two floats per vertex, drawn as GL_LINES pairs: 8 floats make 4 vertices and 2
            // separate segments.
            vertexCount = core.getCenterVertices().length / 2;

            gl.glVertexPointer(2, GL10.GL_FLOAT, vertexStride, vertices);
            final short[] indexBuffer = new short[vertexCount];
            for (short i = 0; i < vertexCount; i++)
                indexBuffer[i] = i;

            gl.glDrawElements(GL10.GL_LINES, indexBuffer.length,
                    GL10.GL_UNSIGNED_SHORT, BufferUtils.getNativeOrderBuffer(indexBuffer));
        }

        // The bars are drawn wider than the center segments above.
        gl.glLineWidth(7f);

        // Each histogram array is read for a fixed 128 vertices of two floats, so it must hold at
        // least 256 floats.
        vertexCount = 128;
        for (float[] histogram : core.getHistogramBars()) {
            FloatBuffer vertices = BufferUtils.getNativeOrderBuffer(histogram);

            gl.glVertexPointer(2, GL10.GL_FLOAT, vertexStride, vertices);
            final short[] indexBuffer = new short[vertexCount];
            for (short i = 0; i < vertexCount; i++)
                indexBuffer[i] = i;

            gl.glDrawElements(GL10.GL_LINE_STRIP, indexBuffer.length,
                    GL10.GL_UNSIGNED_SHORT, BufferUtils.getNativeOrderBuffer(indexBuffer));
        }
        gl
                .glDisableClientState(GL10.GL_VERTEX_ARRAY);

        // Restore the matrices
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }


    @Override
    public void setHistogramsColor(int alpha, int r, int g, int b) {

    }

    @Override
    public void close() {
        super.close();
    }
}

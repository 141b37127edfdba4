/*
 * A GLSurfaceView that redraws only when a new frame is reported. setRenderer registers the view
 * as the frame listener of a Render, requests an ES 2.0 context for a GLES20Renderer, and switches
 * to on-demand rendering, so each onUpdateFrame queues one onDrawFrame.
 */
package ai.dordevik.anurasdk.render.opengl;

import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.render.Render;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLSurfaceViewTracker extends GLSurfaceView implements Render.UpdateFrameListener {
    private static final String TAG = GLSurfaceViewTracker.class.getSimpleName();

    public GLSurfaceViewTracker(Context context) {
        super(context);
        init();
    }

    public GLSurfaceViewTracker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setKeepScreenOn(true);
        // Keeps the GL context across pause where the device allows it, so textures and programs
        // need not be rebuilt on resume.
        setPreserveEGLContextOnPause(true);
    }

    @Override
    public void onUpdateFrame(AnuraVideoFrame frame) {
        requestRender();
    }

    @Override
    public void setRenderer(Renderer renderer) {
        if (renderer instanceof GLES20Renderer) {
            setEGLContextClientVersion(2);
            AnuLogUtil.d(TAG, "Render is using GL 2.0");
        }

        if (renderer instanceof Render) {
            ((Render) renderer).setUpdateFrameListener(this);
        }

        // Requests RGBA 8888 with no depth or stencil buffer. This and the client version must be
        // set before super.setRenderer, and setRenderMode only after it.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        super.setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }


}

/*
 * Links a source to its downstream sinks: frames arriving through onFrame go straight to
 * dispatchFrame, so they reach this pipe's own sinks only while its session is active. Session
 * starts and stops are chained upstream. Each call first sets this pipe's state, then asks the
 * connected source to do the same under the pipe's name. The upstream source is set and cleared by
 * connect and disconnect notifications posted on the worker handler.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.core.VideoPipe;
import ai.dordevik.anurasdk.error.AnuraRuntimeError;
import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

public abstract class AbstractPipe extends AbstractSource implements FrameListener, VideoPipe {
    private static final String TAG = "AbstractPipe";
    /**
     * Upstream module. It is null until onSourceConnected runs and again after disconnection;
     * while it is null, session calls stop at this pipe.
     */
    private AbstractSource source;

    protected AbstractPipe(String name, Core core, VideoFormat format) {
        super(name, core, format);
    }

    @Override
    public void onSourceConnected(AbstractSource source) {
        AnuLogUtil.d(TAG, MessageUtils.startBuilder("Pipe: ").append(getName()).append(" is connected to source").toString());
        this.source = source;
    }

    @Override
    public void startSession(String sinkName) {
        super.startSession(sinkName);
        if (source != null) {
            source.startSession(getName());
        }
    }

    @Override
    public void onSourceDisconnected(String source) {
        if (!this.source.getName().equals(source)) {
            throw new AnuraRuntimeError("It is a programming error, impossible to reach here!");
        }
        this.source = null;
        AnuLogUtil.d(TAG,
                MessageUtils.startBuilder("Pipe: ").append(getName()).append(" is disconnected from source").toString());
    }

    @Override
    public void onFrame(AnuraVideoFrame frame) {
        dispatchFrame(frame);
    }

    @Override
    public void stopSession(String sinkName, boolean isRecycle) {
        super.stopSession(sinkName, isRecycle);
        if (source != null) {
            source.stopSession(getName(), isRecycle);
        }
    }
}

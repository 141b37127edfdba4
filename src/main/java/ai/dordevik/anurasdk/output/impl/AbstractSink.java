/*
 * Base for end points of the frame graph that drive the session of the source they are connected
 * to. start() and stop() only post work to the core's worker handler and return OK at once. The
 * posted code checks this sink's state and the source's state, then flips its own state and calls
 * the source's startSession or stopSession with the sink's name. Failed checks are only logged, so
 * callers never see them. The source reference comes from onSourceConnected and is cleared by
 * onSourceDisconnected, both delivered by the source.
 */
package ai.dordevik.anurasdk.output.impl;

import static ai.dordevik.anurasdk.output.impl.SessionState.SESSION_ACTIVE;
import static ai.dordevik.anurasdk.output.impl.SessionState.SESSION_INACTIVE;

import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.core.VideoSink;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.error.AnuraRuntimeError;
import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

import android.os.Handler;

public abstract class AbstractSink implements VideoSink, FrameListener {
    private static final String TAG = "AbstractSink";
    protected Core core;
    private VideoFormat format;
    protected Handler handler;
    private String sinkName;
    /**
     * Starts as SESSION_INACTIVE and changes only after every check in startSessionAsync or
     * stopSession has passed.
     */
    private SessionState state;
    protected AbstractSource source;

    protected AbstractSink(String name, Core core, VideoFormat format) {
        sinkName = name;
        this.core = core;
        this.format = format;
        handler = core.getWorkerHandler();
        state = SESSION_INACTIVE;
    }

    private void closeSession() {
        stopSession();
    }

    /**
     * Runs on the worker handler when reached through stop() or close(). It returns ERROR and
     * changes nothing when no source is connected, this sink is already inactive, or the source is
     * already inactive. Otherwise it marks the sink inactive and stops the source with isRecycle
     * false.
     */
    protected AnuraError stopSession() {
        if (source == null) {
            AnuLogUtil.e(TAG,
                    MessageUtils.startBuilder("Sink: ")
                            .append(sinkName)
                            .append(" can not be stopped because no module is connected")
                            .toString());
            return AnuraError.ERROR;
        }

        if (state == SESSION_INACTIVE) {
            AnuLogUtil.e(TAG,
                    MessageUtils.startBuilder("Sink: ")
                            .append(sinkName)
                            .append(" can not be stopped while in inactive")
                            .toString());
            return AnuraError.ERROR;
        }

        // The source's state is shared by all of its sinks, so it may already be inactive because
        // another sink stopped it.
        if (source.getState() == SESSION_INACTIVE) {
            AnuLogUtil.e(TAG,
                    MessageUtils.startBuilder("Connected source: ")
                            .append(source.getName())
                            .append(" can not be stopped while in inactive")
                            .toString());
            return AnuraError.ERROR;
        }

        state = SESSION_INACTIVE;
        source.stopSession(sinkName, false);

        return AnuraError.OK;
    }

    private void startSessionAsync() {
        if (source == null) {
            AnuLogUtil.e(TAG,
                    MessageUtils.startBuilder("Sink: ")
                            .append(sinkName)
                            .append(" can not be started because no module is connected")
                            .toString());
            return;
        }
        if (state == SESSION_ACTIVE) {
            AnuLogUtil.e(TAG,
                    MessageUtils.startBuilder("Sink: ")
                            .append(sinkName)
                            .append(" can not be started while in active")
                            .toString());
            return;
        }

        // If the source was already started, for example by another sink connected to it, this
        // start fails and this sink stays inactive.
        if (source.getState() == SESSION_ACTIVE) {
            AnuLogUtil.e(TAG,
                    MessageUtils.startBuilder("Connected source: ")
                            .append(source.getName())
                            .append(" can not be started while in active")
                            .toString());
            return;
        }

        state = SESSION_ACTIVE;
        source.startSession(sinkName);
    }

    private void stopSessionAsync() {
        stopSession();
    }

    @Override
    public void onSourceConnected(AbstractSource source) {
        AnuLogUtil.d(TAG, MessageUtils.startBuilder("Sink: ").append(sinkName).append(" is connected to source").toString());
        this.source = source;
    }

    /**
     * A stop is posted to the worker handler and runs there only if the sink is then active.
     */
    @Override
    public void close() {
        // Close Session
        handler.post(() -> {
            if (state != SESSION_INACTIVE) {
                closeSession();
            }
        });
    }

    @Override
    public VideoFormat getFormat() {
        return format;
    }

    @Override
    public String getName() {
        return sinkName;
    }


    @Override
    public AnuraError start() {
        // Start Session
        handler.post(() -> startSessionAsync());
        // OK means only that the start was queued; the outcome shows up in the log alone.
        return AnuraError.OK;
    }

    @Override
    public AnuraError stop() {
        // Stop Session
        handler.post(() -> stopSessionAsync());
        return AnuraError.OK;
    }

    @Override
    public void onSourceDisconnected(String source) {
        // Only the source this sink is attached to may detach it. A different name means connect
        // and disconnect bookkeeping has gone out of step.
        if (!this.source.getName().equals(source)) {
            throw new AnuraRuntimeError("It is a programming error, impossible to reach here!");
        }
        this.source = null;
        AnuLogUtil.d(TAG,
                MessageUtils.startBuilder("Sink: ").append(sinkName).append(" is disconnected from source").toString());
    }
}

/*
 * Base for modules that fan frames out to named downstream listeners and hold a session state that
 * gates delivery. connect validates a sink and registers it at once, but the sink learns of its
 * source only later, through a notification posted on the core's worker handler; disconnect
 * mirrors this. dispatchFrame passes each frame to every registered listener while the session is
 * active and returns it to the core otherwise. Sinks switch the state through startSession and
 * stopSession.
 */
package ai.dordevik.anurasdk.output.impl;

import static ai.dordevik.anurasdk.output.impl.SessionState.SESSION_ACTIVE;
import static ai.dordevik.anurasdk.output.impl.SessionState.SESSION_INACTIVE;

import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.Module;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.core.VideoPipe;
import ai.dordevik.anurasdk.core.VideoSink;
import ai.dordevik.anurasdk.core.VideoSource;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSource implements VideoSource, OutputMarker {
    private static final String TAG = "AbstractSource";
    protected VideoFormat format;
    protected Core core;
    /**
     * Not set in the constructor, so it starts as null. dispatchFrame treats null like inactive
     * and drops frames until startSession runs.
     */
    private SessionState state;
    protected Handler handler;
    private String sourceName;
    /**
     * Keyed by module name, which must be unique per source. Because this is a HashMap, the order
     * in which sinks receive a frame is not defined.
     */
    private final Map<String, FrameListener> sinks;

    protected AbstractSource(String name, Core core, VideoFormat format) {
        sourceName = name;
        this.format = format;
        this.core = core;
        handler = core.getWorkerHandler();
        sinks = new HashMap<>();
    }

    @Override
    public void close() {
    }

    @Override
    public AnuraError connect(VideoSink videoSink) {
        return connectModule(videoSink);
    }

    @Override
    public AnuraError connect(VideoPipe videoPipe) {
        return connectModule(videoPipe);
    }

    /**
     * Refuses a module whose name is already registered, one that cannot take frames, or one whose
     * colour format or frequency differs from this source's; other format fields are not compared.
     * For example, a sink with the source's colour format but a different frequency gets ERROR and
     * is not registered.
     */
    private AnuraError connectModule(Module module) {
        if (sinks.containsKey(module.getName())) {
            AnuLogUtil.e(TAG,
                    MessageUtils.startBuilder("The module with name: ")
                            .append(module.getName())
                            .append(" is already connected")
                            .toString());
            return AnuraError.ERROR;
        }

        if (!(module instanceof FrameListener)) {
            return AnuraError.ERROR;
        }

        VideoFormat moduleFormat = module.getFormat();
        boolean possibleToConnect = (moduleFormat.getColorFormat() == format.getColorFormat() &&
                moduleFormat.getFrequency() == format.getFrequency());

        if (!possibleToConnect) {
            return AnuraError.ERROR;
        }

        // The sink is registered at once, but onSourceConnected arrives later on the worker handler.
        // Until then the sink has no source set.
        sinks.put(module.getName(), (FrameListener) module);
        scheduleConnect((FrameListener) module);

        return AnuraError.OK;
    }

    @Override
    public AnuraError disconnect(Module module) {
        if (!sinks.containsKey(module.getName())) {
            AnuLogUtil.e(TAG,
                    MessageUtils.startBuilder("The module with name: ")
                            .append(module.getName())
                            .append(" has not been connected")
                            .toString());
            return AnuraError.ERROR;
        }
        // The sink is removed at once, so it gets no further frames. onSourceDisconnected is delivered later
        // on the handler.
        FrameListener sink = sinks.remove(module.getName());
        scheduleDisconnect(sink);
        return AnuraError.OK;
    }

    protected void scheduleDisconnect(FrameListener sink) {
        handler.post(() -> notifyDisconnected(sink));
    }

    private void notifyConnected(FrameListener sink) {
        sink.onSourceConnected(this);
    }

    private void notifyDisconnected(FrameListener sink) {
        sink.onSourceDisconnected(sourceName);
    }

    @Override
    public VideoFormat getFormat() {
        return format;
    }

    @Override
    public String getName() {
        return sourceName;
    }

    protected void scheduleConnect(FrameListener sink) {
        handler.post(() -> notifyConnected(sink));
    }

    protected void dispatchFrame(AnuraVideoFrame frame) {
        // Frames are dropped while the session is inactive or no sink is connected, back into the core's pool.
        if (state != SESSION_ACTIVE || sinks.isEmpty()) {
            core.recycleFrame(frame);
            return;
        }
        // Every listener receives the same frame object rather than its own copy.
        for (FrameListener sink : sinks.values()) {
            sink.onFrame(frame);
        }
    }

    SessionState getState() {
        return state;
    }

    /**
     * Sets the state no matter which sink asks, so one call turns on delivery for every sink
     * connected to this source.
     */
    public void startSession(String sinkName) {
        AnuLogUtil.d(TAG, "Session started invoked by: " + sinkName);
        state = SESSION_ACTIVE;
    }

    /**
     * Likewise, one sink's stop halts delivery to all sinks. isRecycle is not used here;
     * AbstractPipe passes it on upstream.
     */
    public void stopSession(String sinkName, boolean isRecycle) {
        AnuLogUtil.d(TAG, MessageUtils.startBuilder("Session of ").append(sourceName).append(" stopped invoked by: ").append(sinkName).toString());
        state = SESSION_INACTIVE;
    }
}

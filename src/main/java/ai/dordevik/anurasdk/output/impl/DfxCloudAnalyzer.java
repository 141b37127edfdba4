/*
 * Streams measurement chunks from a Collector to the DFX server through DeepFXClient, and turns
 * the server's replies into CloudAnalyzerListener calls. startAnalyzing registers this object with
 * the client and requests a measurement; the reply supplies measurementId and triggers a results
 * subscription. Chunk payloads from onChunkPayloadReceived are posted as message 1 to a handler on
 * the core's worker looper. That handler queues them in pendingPayloads and, once measurementId is
 * known, sends them in message-0 passes. Result replies are decoded by the collector into JSON for
 * the listener, and stopAnalyzing drops the id, the queue and any pending messages.
 */
package ai.dordevik.anurasdk.output.impl;

import ai.dordevik.anurasdk.core.CloudAnalyzer;
import ai.dordevik.anurasdk.core.CloudAnalyzerListener;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.network.DeepFXClient;
import ai.dordevik.anurasdk.output.format.MessageUtils;
import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.anurasdk.utils.Helpers;
import ai.dordevik.dfx.ChunkPayload;
import ai.dordevik.dfx.Collector;
import ai.dordevik.dfx.Measurements;

import android.os.Handler;
import android.os.Message;

import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DfxCloudAnalyzer implements CloudAnalyzer, DeepFXClient.Listener, Handler.Callback {
    private static final String TAG = "DfxCloudAnalyzer";
    /** Frame rate (fps) the collector is set to; the camera runs at this rate. */
    private static final float FREQUENCY = 30f;

    private final DeepFXClient dfxClient;
    private CloudAnalyzerListener listener;

    /**
     * Runs handleMessage on the core's worker looper, where payloads are added to and drained from
     * pendingPayloads.
     */
    private final Handler handler;

    /**
     * Holds payloads that arrived before measurementId was known or since the last send pass.
     */
    private final List<ChunkPayload> pendingPayloads;

    /**
     * Null until a CreateMeasurements reply is parsed and again after stopAnalyzing; while null,
     * added payloads wait instead of being sent.
     */
    private String measurementId;

    private Collector collector;
    /**
     * Chunk total taken from the latest collector, used to spot the last chunk and the last
     * result; zero before any payload arrives.
     */
    private long numberChunks;

    /**
     * True when the last payload of a send pass was the final chunk; while false, message 0
     * reposts itself.
     */
    private boolean lastSent;

    /**
     * Stage strings sent with each chunk; handleMessage picks only the PROCESS values.
     */
    public enum ProcessStage {
        FIRST_PROCESS("FIRST::PROCESS"),
        FIRST_IGNORE("FIRST::IGNORE"),

        CHUNK_PROCESS("CHUNK::PROCESS"),
        CHUNK_IGNORE("CHUNK::IGNORE"),

        LAST_PROCESS("LAST::PROCESS"),
        LAST_IGNORE("LAST::IGNORE");

        private final String value;

        ProcessStage(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Read on client callback threads and written by start and stop; it starts true, so server
     * messages before startAnalyzing are refused.
     */
    private volatile boolean stopped;

    public DfxCloudAnalyzer(Core core, DeepFXClient dfxClient, CloudAnalyzerListener listener) {
        this.dfxClient = dfxClient;
        this.listener = listener;

        handler = new Handler(core.getWorkerHandler().getLooper(), this);
        pendingPayloads = new ArrayList<>();

        stopped = true;
    }

    public static float getFrequency() {
        return FREQUENCY;
    }

    private void notifyError(AnuraError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The last-chunk test comes first, so a single-chunk measurement (numberChunks 1,
                // chunkNumber 0) goes as LAST_PROCESS rather than FIRST_PROCESS. With 3 chunks, 0
                // is FIRST, 1 is CHUNK and 2 is LAST.
                for (ChunkPayload chunkPayload : pendingPayloads) {
                    AnuLogUtil.d(TAG, MessageUtils.startBuilder("Sending payload: ").append(chunkPayload.chunkNumber).toString());
                    ProcessStage stage;
                    boolean isLast = chunkPayload.chunkNumber == chunkPayload.numberChunks - 1;
                    if (isLast) {
                        stage = ProcessStage.LAST_PROCESS;
                    } else if (chunkPayload.chunkNumber == 0) {
                        stage = ProcessStage.FIRST_PROCESS;
                    } else {
                        stage = ProcessStage.CHUNK_PROCESS;
                    }
                    dfxClient.sendMeasurementsData(
                            measurementId,
                            (int)chunkPayload.chunkNumber,
                            chunkPayload.startTime_s,
                            chunkPayload.endTime_s,
                            chunkPayload.duration_s,
                            chunkPayload.metadata,
                            chunkPayload.payload,
                            stage.toString());
                    // Reset for every payload, so after the loop it reflects only the final
                    // payload sent; an empty pass leaves it unchanged.
                    lastSent = false;
                    if (stage == ProcessStage.LAST_PROCESS) {
                        AnuLogUtil.e("TIME-PERF", MessageUtils.startBuilder("Last payload sent at: ").append(System.currentTimeMillis()).toString());
                        lastSent = true;
                    }
                }
                pendingPayloads.clear();
                // Posts message 0 again, so the queue is drained on a later loop turn; this
                // repeats until a pass ends with the last chunk or stopAnalyzing removes message
                // 0.
                if (!lastSent) {
                    handler.sendEmptyMessage(0);
                }
                return true;

            case 1:
                ChunkPayload chunkPayload = (ChunkPayload) msg.obj;
                AnuLogUtil.d(TAG, MessageUtils.startBuilder("Adding payload: ").append(chunkPayload.chunkNumber).toString());
                pendingPayloads.add(chunkPayload);
                // Without a measurement id the payload only waits; the subscription reply posts
                // message 0 later.
                if (measurementId != null) {
                    handler.sendEmptyMessage(0);
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Callback when DFX session is connected
     */
    @Override
    public void onDfxConnect() {

    }

    /**
     * Callback when DFX session is disconnected
     */
    @Override
    public void onDfxDisconnect(int code, String reason, boolean remote) {
        AnuLogUtil.e(TAG, "onDfxDisconnect");
        // A disconnect is reported only while analyzing; after stopAnalyzing it is expected.
        if (!stopped) {
            notifyError(AnuraError.DFX_DISCONNECTED_ERROR);
        }
    }

    /**
     * Callback when DFX session has error
     */
    @Override
    public void onDfxError(Exception ex) {
        notifyError(AnuraError.DFX_GENERAL_ERROR);
    }

    /**
     * DFX callback when data is received
     */
    @Override
    public void onDfxMessage(ByteBuffer message) {
        // Any message after a stop is reported as a general error and not parsed.
        if (stopped) {
            AnuLogUtil.e(TAG, "CloudAnalyzer has stopped");
            notifyError(AnuraError.ERROR);
            return;
        }

        AnuLogUtil.d(TAG, MessageUtils.startBuilder("Received message from DFX server, size: ").append(message.remaining()).toString());
        // Replies start with 10 ASCII digits for the request id, then 3 for the HTTP status, then
        // the body; header bytes "0000000900" and "200" give reqId 900 and status 200. Non-digit
        // text makes parseInt throw NumberFormatException, which is not caught here.
        byte[] reqIdArray = new byte[10];
        message.get(reqIdArray, 0, 10);
        String reqIdStr = new String(reqIdArray);
        int reqId = Integer.parseInt(reqIdStr);

        byte[] httpStatusCodeArray = new byte[3];
        message.get(httpStatusCodeArray, 0, 3);
        String httpStatusCodeStr = new String(httpStatusCodeArray);
        int httpStatusCode = Integer.parseInt(httpStatusCodeStr);

        AnuLogUtil.d(TAG, "    Req Id: " + reqId + " httpStatusCode=" + httpStatusCode);
        AnuLogUtil.d(TAG, MessageUtils.startBuilder("    Http response: ").append(Helpers.HttpCodeToTitle(httpStatusCode)).append(" (").append(Helpers.HttpCodeToDescription(httpStatusCode)).append(")").toString());
        // A 401 reply is logged with its body and reported as LICENSE_EXPIRED.
        if (httpStatusCode == 401) {
            if (message.remaining() > 0) {
                byte [] content = new byte[message.remaining()];
                message.get(content, 0, message.remaining());
                String contextStr = new String (content);
                AnuLogUtil.e(TAG, "httpStatusCode=" + httpStatusCode + " content=" + contextStr);
            }
            notifyError(AnuraError.LICENSE_EXPIRED);
        } else if (httpStatusCode == 200 || httpStatusCode == 201) {
            // process response
            if (reqId == DeepFXClient.Action.CreateMeasurements.value()) {
                AnuLogUtil.d(TAG, "    Got CreateMeasurement response from DFX server");
                byte[] content = new byte[message.remaining()];
                message.get(content,0, message.remaining());
                Measurements.CreateResponse response;
                try {
                    response = Measurements.CreateResponse.parseFrom(content);
                    // The id is stored before subscribing so later sends can use it; a parse
                    // failure reports a general error and no subscription is made.
                    measurementId = response.getID();
                    AnuLogUtil.d(TAG, "    subscribing results with measurementId " + measurementId);
                    dfxClient.subscribeMeasurementsResults(measurementId);
                } catch (InvalidProtocolBufferException e) {
                    AnuLogUtil.e(TAG, e);
                    AnuLogUtil.e(TAG, MessageUtils.startBuilder("    InvalidProtocolBufferException in CreateMeasurement response: ").append(e.getMessage()).toString());
                    notifyError(AnuraError.DFX_GENERAL_ERROR);
                }
            } else if (reqId == DeepFXClient.Action.SubscribeMeasurementsResults.value()) {
                AnuLogUtil.d(TAG, "    Got SubscribeMeasurementsResults response from DFX server");
                byte[] content = new byte[message.remaining()];
                message.get(content,0, message.remaining());
                String str = new String (content);
                AnuLogUtil.d(TAG, MessageUtils.startBuilder("    SubscribeMeasurement response: ").append(str).toString());
                // The subscription reply starts sending; payloads queued earlier are flushed now.
                if (!pendingPayloads.isEmpty()) {
                    handler.sendEmptyMessage(0);
                }
                if (listener != null) {
                    listener.onStartAnalyzing();
                }
            } else if (reqId == DeepFXClient.Action.MeasurementsData.value()) {
                AnuLogUtil.d(TAG, "    Got Measurement Data response from DFX server");
                byte[] content = new byte[message.remaining()];
                message.get(content,0, message.remaining());

                try {
                    Measurements.DataResponse dataResponse = Measurements.DataResponse.parseFrom(content);
                    AnuLogUtil.d(TAG, "Measurement data: " + dataResponse.getID() + " chunk order: " + dataResponse.getChunkOrder());
                    long chunkOrder = dataResponse.getChunkOrder();
                    // With numberChunks 5, chunk order 4 or higher finishes analysis; before any
                    // payload numberChunks is 0, so any order of -1 or higher matches.
                    if (chunkOrder >= numberChunks - 1) {
                        if (listener != null) {
                            listener.onFinishAnalyzing();
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // A malformed data reply is only logged; no error reaches the listener.
                    AnuLogUtil.d(TAG, "Measurement data on error: ", e);
                }
            } else if (reqId == 900) { // chunk results
                AnuLogUtil.d(TAG, "    Got onChunkResults response from DFX server");

                // With no collector, before the first payload or after a stop, the result is
                // dropped without reading its body.
                if (collector != null) {
                    byte[] content = new byte[message.remaining()];
                    message.get(content,0, message.remaining());

                    // decode the message with the collector and ask for the JSON result
                    String json = collector.decodeMeasurementResult(content).getMeasurementProperty("!json");

                    if (listener != null) {
                        AnalyzerResultImpl result = new AnalyzerResultImpl(json, (int)numberChunks);

                        AnuLogUtil.d(TAG, MessageUtils.startBuilder("JSON result index:").append(result.getResultIndex()).append(" json:").append(json).toString());
                        // With numberChunks 5, the result at index 4 is logged as the last one.
                        if (result.getResultIndex() == numberChunks - 1) {
                            AnuLogUtil.e("TIME-PERF", MessageUtils.startBuilder("Last result received at: ").append(System.currentTimeMillis()).toString());
                        }

                        listener.onResult(result);
                    }
                }
            }
        } else {
            // Any status other than 200, 201 or 401 is logged with its body if there is one; 400
            // is reported as a validation error, and everything else as a general error.
            if (message.remaining() > 0) {
                byte [] content = new byte[message.remaining()];
                message.get(content, 0, message.remaining());
                String contextStr = new String (content);
                AnuLogUtil.e(TAG, "DeepFx server returns error: " + httpStatusCode + " content = " + contextStr);
            } else {
                AnuLogUtil.e(TAG, "DeepFx server returns error: " + httpStatusCode);
            }
            if (httpStatusCode == 400) {
                notifyError(AnuraError.DFX_VALIDATION_ERROR);
            } else {
                notifyError(AnuraError.DFX_GENERAL_ERROR);
            }
        }
    }

    @Override
    public void onChunkPayloadReceived(ChunkPayload chunkPayload, Collector collector) {
        // Tested before numberChunks is updated, so the count comes from the previous payload's
        // collector.
        if (chunkPayload.chunkNumber == numberChunks - 1) {
            AnuLogUtil.e("TIME-PERF", MessageUtils.startBuilder("Last payload received at: ").append(System.currentTimeMillis()).toString());
        }
        // Updated even when stopped.
        this.numberChunks = collector.getNumberChunks();
        AnuLogUtil.d(TAG, MessageUtils.startBuilder("Chunk payload received: ").append(chunkPayload.toString())
                .append(" chunk duration: ").append(chunkPayload.duration_s)
                .append(" number of chunks: ").append(chunkPayload.numberChunks).append("-").append(numberChunks).toString());
        if (stopped) {
            return;
        }
        // The collector is kept only while running, since the stopped check above returns first;
        // the payload then moves to the handler thread as message 1.
        this.collector = collector;
        handler
                .obtainMessage(1, chunkPayload)
                .sendToTarget();
    }

    @Override
    public AnuraError startAnalyzing(String studyId, String userProfileId) {
        // When not connected, nothing is started: the listener gets DFX_DISCONNECTED_ERROR and the
        // caller gets ERROR.
        if (!dfxClient.isConnected()) {
            AnuLogUtil.e(TAG, "DfxClient is not connected, can not start!");
            notifyError(AnuraError.DFX_DISCONNECTED_ERROR);
            return AnuraError.ERROR;
        }

        dfxClient.setListener(this);
        // Cleared before the request, so a quick reply is not taken for one after a stop.
        stopped = false;
        dfxClient.createMeasurement(studyId, userProfileId, 0);
        return AnuraError.OK;
    }

    @Override
    public AnuraError startAnalyzing(String studyId, String userProfileId, String partnerId) {
        // Same steps as the two-argument overload, with the partner id passed on to
        // createMeasurement.
        if (!dfxClient.isConnected()) {
            AnuLogUtil.e(TAG, "DfxClient is not connected, can not start!");
            notifyError(AnuraError.DFX_DISCONNECTED_ERROR);
            return AnuraError.ERROR;
        }

        dfxClient.setListener(this);
        stopped = false;
        dfxClient.createMeasurement(studyId, userProfileId, 0, partnerId);
        return AnuraError.OK;
    }

    @Override
    public AnuraError stopAnalyzing() {
        // Detaching the listener first stops further server callbacks from reaching this object.
        // Removing both message kinds keeps queued adds and sends from running, and later chunk
        // callbacks return early because stopped is set.
        dfxClient.setListener(null);
        stopped = true;
        lastSent = false;
        pendingPayloads.clear();
        handler.removeMessages(0);
        handler.removeMessages(1);
        measurementId = null;
        this.collector = null;
        return AnuraError.OK;
    }
}

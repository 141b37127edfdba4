/*
 * Builds the same chain of pipes the measurement screen uses and drives it with synthetic BGRA
 * frames through the SDK's camera source, which is opened on a proxy camera. The chain runs camera
 * source, preprocess, signal analysis, face tracker, DFX pipe, rendering sink. Listener callbacks
 * record chunk payloads, constraint statuses and light scores into shared lists, and the tests
 * assert on those lists. Each test calls buildPipeline, then start, then feed, and every step ends
 * with idle() so the core's worker queue has drained before anything is checked. chunkSeconds and
 * cloudListener are read only inside buildPipeline, so a test that changes them must do so before
 * it builds.
 */
package ai.dordevik.anurasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.dordevik.anurasdk.camera.CameraAdapter;
import ai.dordevik.anurasdk.camera.CameraAdapterListener;
import ai.dordevik.anurasdk.config.DfxPipeConfiguration;
import ai.dordevik.anurasdk.core.AnalyzerResult;
import ai.dordevik.anurasdk.core.AnuraVideoFrame;
import ai.dordevik.anurasdk.core.CloudAnalyzer;
import ai.dordevik.anurasdk.core.CloudAnalyzerListener;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.core.DfxPipe;
import ai.dordevik.anurasdk.core.DfxPipeListener;
import ai.dordevik.anurasdk.core.RenderingVideoSink;
import ai.dordevik.anurasdk.core.RenderingVideoSinkListener;
import ai.dordevik.anurasdk.core.VideoFormat;
import ai.dordevik.anurasdk.core.VideoPipe;
import ai.dordevik.anurasdk.core.VideoSource;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.face.FaceTrackerAdapter;
import ai.dordevik.anurasdk.face.FaceTrackerAdapterListener;
import ai.dordevik.anurasdk.network.DeepAffexDataSpec;
import ai.dordevik.anurasdk.network.DeepFXClient;
import ai.dordevik.anurasdk.render.Render;
import ai.dordevik.anurasdk.utils.DCResult;
import ai.dordevik.dfx.ChunkPayload;
import ai.dordevik.dfx.Collector;
import ai.dordevik.dfx.ConstraintResult;
import ai.dordevik.dfx.Face;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntUnaryOperator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Rect;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import deepaffex.DeepAffexServer;

/**
 * The pipeline VitalsMeasurementActivity builds (preprocess -> frame rate -> face tracker -> DFX
 * pipe -> rendering sink), fed through the SDK's camera source by a test camera.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementPipelineTest {
    /**
     * Frame size in pixels; each fed frame is a W*H*4 byte BGRA buffer, which is 307,200 bytes at
     * 320×240.
     */
    private static final int W = 320, H = 240;

    /**
     * Copy-on-write lists, because the pipeline's listener callbacks may run on the core's worker
     * thread while the test thread reads the lists after idle().
     */
    private final List<ChunkPayload> chunks = new CopyOnWriteArrayList<>();
    private final List<ConstraintResult.ConstraintStatus> statuses = new CopyOnWriteArrayList<>();
    private final List<Float> lightScores = new CopyOnWriteArrayList<>();
    /**
     * Set only when the source calls open() on the proxy camera, so it stays null until
     * buildPipeline has run, and feed() needs it.
     */
    private CameraAdapterListener camera;
    private Core core;
    private RenderingVideoSink sink;
    private DfxPipe dfxPipe;
    private CloudAnalyzer cloudAnalyzer;
    /**
     * An empty listener by default; the cloud test replaces it before buildPipeline, since that is
     * where it is handed to createCloudAnalyzer.
     */
    private CloudAnalyzerListener cloudListener = new CloudAnalyzerListener() {};
    /**
     * Written into the configuration as DURATION_PER_CHUNK, as a string of seconds.
     */
    private String chunkSeconds = "1.0";

    @Test
    public void framesWithAFaceBecomeChunkPayloadsOfTheConfiguredDuration() throws Exception {
        buildPipeline();
        start();
        feed(70);   // 70 frames at 30 fps: two chunks of 1 s

        // 70 frames span about 2.3 s of timestamps, which is enough for two 1 s chunks, and
        // TOTAL_NUMBER_CHUNKS caps the output at 2.
        assertEquals(2, chunks.size());
        // Chunk numbers start at 0, and numberChunks echoes the configured total of 2.
        assertEquals(0, chunks.get(0).chunkNumber);
        assertEquals(1, chunks.get(1).chunkNumber);
        assertEquals(2, chunks.get(1).numberChunks);
        // The duration follows the frame timestamps: 30 frames spaced 33,333,333 ns apart come to
        // about 1.0 s, so a small margin above 1.0 is allowed.
        assertTrue(chunks.get(0).duration_s >= 1.0f && chunks.get(0).duration_s < 1.1f);
        JSONObject payload = new JSONObject(new String(chunks.get(0).payload, StandardCharsets.UTF_8));
        // The first frame has i = 0, so the default green is 120 + 0 % 2 = 120, and red is the
        // byte 180 written in feed(); the payload is expected to carry these unsigned values.
        assertEquals(120.0, payload.getJSONObject("Regions").getJSONObject("3").getJSONArray("G").getDouble(0), 0.01);
        assertEquals(180.0, payload.getJSONObject("Regions").getJSONObject("3").getJSONArray("R").getDouble(0), 0.01);
        // The metadata is the map passed to startCollect in start().
        assertEquals("40", new JSONObject(new String(chunks.get(0).metadata, StandardCharsets.UTF_8)).getString("age"));
        // BoxTracker reports a face in every frame and the colour is uniform, and the first
        // reported status is expected to be Good.
        assertEquals(ConstraintResult.ConstraintStatus.Good, statuses.get(0));
        assertTrue(lightScores.size() > 0);
        // Closing the core lets the next test build a fresh pipeline on a new core.
        core.close();
    }

    @Test
    public void framesCapturedWhileThePipelineIsStoppedGoBackToTheFramePool() throws Exception {
        buildPipeline();
        feed(20);   // more than the 15 frames the core ever creates
        start();
        feed(70);

        // Frames fed before start must not use up the pool; otherwise the 70 frames fed after
        // start could not yield both chunks.
        assertEquals(2, chunks.size());
        core.close();
    }

    @Test
    public void theCloudAnalyzerSendsTheChunksAndTurnsTheLastReplyIntoAnAnalyzerResult() throws Exception {
        Locale.setDefault(new Locale("ar")); // a device in Arabic, whose digits aren't ASCII
        DeepAffexServer server = DeepAffexServer.start();
        // This static URL must be set before the client connects, so that the client reaches the
        // local server.
        DeepAffexDataSpec.WS_SERVER = server.wsUrl();
        DeepFXClient client = DeepFXClient.getInstance();
        client.setTokenAuthorisation(server.issueToken());
        client.connect();
        List<AnalyzerResult> results = new CopyOnWriteArrayList<>();
        CountDownLatch last = new CountDownLatch(1);
        cloudListener = new CloudAnalyzerListener() {
            @Override
            public void onResult(AnalyzerResult result) {
                results.add(result);
                // Result indices start at 0, so with two results the latch opens on index 1.
                if (result.getResultIndex() == result.getNumberOfResults() - 1) {
                    last.countDown();
                }
            }
        };
        // Two chunks of 3 s need about 6 s of frames, and the 190 frames fed below span 190 × 33.3
        // ms ≈ 6.3 s.
        chunkSeconds = "3.0";
        buildPipeline();
        // Polls for at most 100 × 50 ms = 5 s. If the client is still not connected, the
        // startAnalyzing assertion below is the check that fails.
        for (int i = 0; i < 100 && !client.isConnected(); i++) {
            Thread.sleep(50);
        }
        assertEquals(AnuraError.OK, cloudAnalyzer.startAnalyzing("study", "", "partner"));
        start();
        // Green oscillates by ±3 levels at 1.2 cycles per second, which is 72 per minute. For
        // example, i = 0 gives 120, and i = 6 gives 120 + round(3·sin(0.48π)) = 123.
        feed(190, i -> 120 + (int) Math.round(3 * Math.sin(2 * Math.PI * 1.2 * i / 30)));   // a pulse of 72 per minute

        assertTrue(last.await(10, TimeUnit.SECONDS));
        // One result is expected for each of the two configured chunks, and both must carry the
        // same measurement ID.
        assertEquals(2, results.size());
        AnalyzerResult result = results.get(1);
        assertEquals(72, result.getHeartRate());
        assertTrue(result.isSnrGood());
        assertEquals(results.get(0).getMeasurementID(), result.getMeasurementID());
        cloudAnalyzer.stopAnalyzing();
        client.disconnect();
        for (int i = 0; i < 100 && client.isConnected(); i++) {
            Thread.sleep(50);   // the next test's socket must not see this one's close
        }
        server.stop();
        core.close();
    }

    /**
     * Creates every component on one core, then connects them from the preprocess pipe forward,
     * and connects the source last. The final idle() waits for work the core has already queued.
     */
    private void buildPipeline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        core = Core.createAnuraCore(context);
        VideoFormat format = new VideoFormat(VideoFormat.ColorFormat.BGRA, 30, H, W);
        Render render = Render.createGL20Render(format);
        cloudAnalyzer = CloudAnalyzer.createCloudAnalyzer(core, DeepFXClient.getInstance(), cloudListener);
        VideoPipe preprocess = VideoPipe.createPreprocessPipe("PreprocessPipe", core, format);
        VideoPipe faceTracker = VideoPipe.createFaceTrackerPipe("FaceTrackerPipe", core, format, new BoxTracker());
        sink = RenderingVideoSink.createRenderingVideoSink("RenderingSink", core, format, render,
                new RenderingVideoSinkListener() {
                    @Override
                    public void onLightQualityScore(DCResult dcResult, float score) {
                        lightScores.add(score);
                    }
                });
        // The DFX factory takes a file path, so a one-byte temporary file is written for it.
        File study = File.createTempFile("study", ".dat");
        Files.write(study.toPath(), new byte[]{1});
        DfxPipeConfiguration config = new DfxPipeConfiguration(context, null);
        // Runtime parameters are passed as strings and serialised into the JSON the DfxPipe is
        // created with.
        config.setRuntimeParameter(DfxPipeConfiguration.RuntimeKey.TOTAL_NUMBER_CHUNKS, "2");
        config.setRuntimeParameter(DfxPipeConfiguration.RuntimeKey.DURATION_PER_CHUNK, chunkSeconds);
        // The DfxPipe gets three listeners: the cloud analyzer, the recording listener below and
        // the sink. The casts are checked only at run time, so each of those objects must
        // implement DfxPipeListener.
        dfxPipe = DfxPipe.createDfxPipe("DfxPipe", core, format, core.createDFXFactory(study.getPath(), "discrete"),
                config.toJSONObject().toString(), (DfxPipeListener) cloudAnalyzer, new DfxPipeListener() {
                    @Override
                    public void onChunkPayloadReceived(ChunkPayload chunkPayload, Collector collector) {
                        chunks.add(chunkPayload);
                    }

                    @Override
                    public void onConstraintReceived(ConstraintResult.ConstraintStatus status, Map<String, ConstraintResult.ConstraintStatus> map) {
                        statuses.add(status);
                    }
                }, (DfxPipeListener) sink);
        // A signal-analysis pipe whose callback ignores its count, frame-rate and timestamp
        // arguments.
        VideoPipe analysis = VideoPipe.createVideoSignalAnalysisPipe("AnalysisPipe", core, format, (n, fps, ts) -> {});
        preprocess.connect(analysis);
        analysis.connect(faceTracker);
        faceTracker.connect(dfxPipe);
        dfxPipe.connect(sink);
        // Creating the camera source opens the proxy camera, which is where the camera listener
        // field gets set.
        VideoSource source = VideoSource.createCameraSource("CameraSource", core, format, testCamera());
        source.connect(preprocess);
        idle(core);
    }

    /**
     * The sink is started before collection begins. The map passed to startCollect reappears as
     * each chunk's metadata.
     */
    private void start() throws InterruptedException {
        sink.start();
        dfxPipe.startCollect(Collections.singletonMap("age", "40"));
        idle(core);
    }

    /**
     * The default green alternates 120 and 121 by frame parity.
     */
    private void feed(int frames) throws InterruptedException {
        feed(frames, i -> 120 + i % 2);
    }

    private void feed(int frames, IntUnaryOperator green) throws InterruptedException {
        // One buffer is reused for every frame, and all of its pixels get the same colour: blue
        // 60, red 180, alpha 255, green from the operator.
        byte[] bgra = new byte[W * H * 4];
        for (int i = 0; i < frames; i++) {
            for (int p = 0; p < bgra.length; p += 4) {
                bgra[p] = 60;
                // The cast keeps the low 8 bits, so values from 0 to 255 are stored as the
                // unsigned byte the pipeline reads.
                bgra[p + 1] = (byte) green.applyAsInt(i);
                bgra[p + 2] = (byte) 180;
                bgra[p + 3] = (byte) 255;
            }
            // Timestamps in nanoseconds start at 1 s and step by 1/30 s; for example, frame 30
            // falls at 1,999,999,990 ns.
            camera.onVideoFrameCaptured(bgra, W, H, 1_000_000_000L + i * 33_333_333L);
        }
        idle(core);
    }

    private static void idle(Core core) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The handler runs its messages in order, so the latch opens only after everything posted
        // before it has run.
        core.getWorkerHandler().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** The test's camera: hands its listener to the test and reports OK for the rest. */
    private CameraAdapter testCamera() {
        // A dynamic proxy implements every CameraAdapter method with a single handler.
        return (CameraAdapter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CameraAdapter.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("open")) {
                        // The second argument of open() is the listener the source expects frames
                        // on, and feed() calls it.
                        camera = (CameraAdapterListener) args[1];
                    }
                    // Methods that return AnuraError get OK, and every other method gets null.
                    return method.getReturnType() == AnuraError.class ? AnuraError.OK : null;
                });
    }

    /** A tracker that finds the face in the middle half of each frame. */
    private static class BoxTracker implements FaceTrackerAdapter {
        /**
         * Set in open(), which must come before track().
         */
        private FaceTrackerAdapterListener listener;

        @Override
        public AnuraError open(FaceTrackerAdapterListener listener) {
            this.listener = listener;
            return AnuraError.OK;
        }

        @Override
        public AnuraError track(AnuraVideoFrame frame, String[] args) {
            // For a 320×240 frame this is Rect(80, 60, 160, 120), the centred box of half the
            // width and half the height.
            Rect box = new Rect(W / 4, H / 4, W / 2, H / 2);
            // Reports one face with the id "1" and an empty map, on every tracked frame.
            listener.onFacePointsTracked(Collections.singletonMap("1", new Face("1", box, Collections.emptyMap())));
            return AnuraError.OK;
        }

        @Override
        public void setTrackingRegion(int x, int y, int width, int height) {
        }

        @Override
        public void close() {
        }

        @Override
        public void stopTrack() {
        }
    }
}

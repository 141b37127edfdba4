/*
 * Keeps every engine object (factory settings, collectors, frames, chunk payloads and decoded
 * result maps) in one static map under a long handle drawn from a rising counter, and the destroy
 * calls drop that entry. A factory needs a study file read in before it hands out a collector;
 * otherwise it gives 0. The collector goes from Waiting to Collecting on start. Frames then need
 * their faces added before define_regions derives the region rectangles from the first face box,
 * and extract_channels records samples only when those regions exist. check_constraints measures
 * the frame rate from the gap to the previous frame's timestamp, kept on the collector. When the
 * timestamps of one chunk span the chunk duration, extract_channels closes it and the state turns
 * to ChunkReady, or to Completed once the configured number of chunks is reached; get_chunk_data
 * hands that chunk out once and returns ChunkReady to Collecting.
 */
package ai.dordevik.dfx;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;

/**
 * Stand-in for the DFX signal engine, the native library "dfxjava" that the first commit does not
 * ship. The JNI functions of stubs/native/dfxjava.c forward each native method called by the
 * ai.dordevik.dfx classes to the static method of the same name here. It reads the study file,
 * defines face regions from the tracked face box, checks the enabled constraints, collects the
 * mean colour of each region per frame into chunks of the configured duration, and decodes a
 * measurement result as the JSON text of its payload ("!json"). No physiological analysis.
 */
final class DfxEngine {
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    /** Frames passed back to the engine (Frame keeps its handle private). */
    private static final Map<Frame, FrameData> FRAMES = new ConcurrentHashMap<>();

    /** Region name -> {x, y, width, height} as fractions of the face box, and whether it is drawn. */
    private static final Map<String, double[]> REGIONS = new LinkedHashMap<>();
    static {
        REGIONS.put("3", new double[]{0.30, 0.05, 0.40, 0.15, 1});   // forehead
        REGIONS.put("10", new double[]{0.15, 0.50, 0.22, 0.20, 1});  // left cheek
        REGIONS.put("12", new double[]{0.63, 0.50, 0.22, 0.20, 1});  // right cheek
        REGIONS.put("17", new double[]{0.42, 0.40, 0.16, 0.25, 1});  // nose
        REGIONS.put("18", new double[]{0, 0, 1, 1, 0});              // face box
        REGIONS.put("21", new double[]{0.15, 0.05, 0.70, 0.70, 0});  // skin
        REGIONS.put("23", new double[]{0, 0, 1, 1, 0});              // face box
    }

    private DfxEngine() {
    }

    /** Called by dfxjava.c: the method a JNI function forwards to. */
    static Method method(String name) {
        for (Method m : DfxEngine.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        throw new NoSuchMethodError(name);
    }

    private static long put(Object o) {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, o);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long handle) {
        return (T) HANDLES.get(handle);
    }

    private static void destroy(long handle) {
        HANDLES.remove(handle);
    }

    // ---- factory

    private static class FactoryState {
        String study;
        String mode = "";
        String error = "";
    }

    static long dfx_factory_create() {
        return put(new FactoryState());
    }

    static void dfx_factory_destroy(long h) {
        destroy(h);
    }

    static boolean dfx_factory_initialize_study_from_file(long h, String path) {
        FactoryState f = get(h);
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            f.error = "Study file can not be read: " + path;
            return false;
        }
        f.study = file.getPath();
        f.error = "";
        return true;
    }

    static boolean dfx_factory_set_mode(long h, String mode) {
        FactoryState f = get(h);
        if (!"discrete".equals(mode)) {
            f.error = "Unsupported mode: " + mode;
            return false;
        }
        f.mode = mode;
        return true;
    }

    static long dfx_factory_create_collector(long h) {
        FactoryState f = get(h);
        if (f.study == null) {
            f.error = "No study is initialized";
            return 0;
        }
        return put(new CollectorData());
    }

    static String dfx_factory_get_last_error_message(long h) {
        FactoryState f = get(h);
        return f != null ? f.error : "Invalid factory";
    }

    static String dfx_factory_get_sdk_id(long h) {
        return "dfx-stand-in";
    }

    static String dfx_factory_get_version(long h) {
        return "0.0.0-stand-in";
    }

    // ---- collector

    private static class CollectorData {
        Collector.CollectorState state = Collector.CollectorState.Waiting;
        float targetFps = 30;
        float chunkDuration = 5;
        long numberChunks = 1;
        final Map<String, String> constraints = new HashMap<>();
        final Map<String, String> properties = new LinkedHashMap<>();
        String error = "";
        long lastTimestamp = -1;
        float frameRate;
        long chunkNumber;
        long firstChunkStart = -1;
        long chunkStart = -1;
        long chunkStartFrame;
        long lastFrame;
        final List<Long> timestamps = new ArrayList<>();
        final Map<String, StringBuilder[]> samples = new LinkedHashMap<>();
        ChunkPayload ready;
    }

    private static final List<String> CONSTRAINT_KEYS = java.util.Arrays.asList(
            "boxCenterX_pct", "boxCenterY_pct", "boxWidth_pct", "boxHeight_pct", "minimumFps", "threshDark",
            "threshBright", "backLightThresh", "backLightSearchMult", "backLightMaxPixels_pct", "maxFaceRotLR_deg",
            "maxFaceRotUD_deg", "minInterPupilDist_px", "maxMovement_mm", "movementWindow_ms", "maxEyebrowMovement_mm",
            "cameraRot_chunkThresh", "cameraRot_windowThresh", "checkMinFps", "checkCentered", "checkDistance",
            "checkFaceDirection", "checkLighting", "checkMovement", "checkBackLight", "checkCameraMovement",
            "checkEyebrowMovement", "chunkMovementThresh_pct", "chunkDuration_s");

    static void dfx_collector_destroy(long h) {
        destroy(h);
    }

    static String dfx_collector_get_last_error_message(long h) {
        CollectorData c = get(h);
        return c != null ? c.error : "Invalid collector";
    }

    static boolean dfx_collector_set_target_fps(long h, float fps) {
        CollectorData c = get(h);
        if (fps <= 0) {
            return false;
        }
        c.targetFps = fps;
        return true;
    }

    static boolean dfx_collector_set_number_chunks(long h, long numberChunks) {
        CollectorData c = get(h);
        if (numberChunks <= 0) {
            return false;
        }
        c.numberChunks = numberChunks;
        return true;
    }

    static long dfx_collector_get_number_chunks(long h) {
        return ((CollectorData) get(h)).numberChunks;
    }

    static boolean dfx_collector_set_chunk_duration_seconds(long h, float seconds) {
        CollectorData c = get(h);
        if (seconds <= 0) {
            return false;
        }
        c.chunkDuration = seconds;
        return true;
    }

    static boolean dfx_collector_set_constraints_config(long h, String key, String value) {
        CollectorData c = get(h);
        if (!CONSTRAINT_KEYS.contains(key) || value == null) {
            c.error = "Unknown constraint config: " + key;
            return false;
        }
        c.constraints.put(key, value);
        return true;
    }

    static String dfx_collector_get_constraints_config(long h, String key) {
        String value = ((CollectorData) get(h)).constraints.get(key);
        return value != null ? value : "";
    }

    static boolean dfx_collector_enable_constraint(long h, String name) {
        return dfx_collector_set_constraints_config(h, name, "1");
    }

    static boolean dfx_collector_disable_constraint(long h, String name) {
        return dfx_collector_set_constraints_config(h, name, "0");
    }

    static boolean dfx_collector_set_property(long h, String key, String value) {
        ((CollectorData) get(h)).properties.put(key, value);
        return true;
    }

    static Collector.CollectorState dfx_collector_get_state(long h) {
        return ((CollectorData) get(h)).state;
    }

    static void dfx_collector_reset_collection(long h) {
        CollectorData c = get(h);
        c.state = Collector.CollectorState.Waiting;
        c.chunkNumber = 0;
        c.firstChunkStart = -1;
        c.chunkStart = -1;
        c.timestamps.clear();
        c.samples.clear();
        c.ready = null;
    }

    static Collector.CollectorState dfx_collector_start_collection(long h) {
        CollectorData c = get(h);
        if (c.state == Collector.CollectorState.Waiting) {
            dfx_collector_reset_collection(h);
            c.state = Collector.CollectorState.Collecting;
        }
        return c.state;
    }

    static void dfx_collector_stop_collection(long h) {
        ((CollectorData) get(h)).state = Collector.CollectorState.Waiting;
    }

    static Frame dfx_collector_create_frame(long h, VideoFrame videoFrame) {
        if (videoFrame == null || videoFrame.image == null || videoFrame.image.empty()) {
            ((CollectorData) get(h)).error = "Frame has no image";
            return null;
        }
        FrameData f = new FrameData(videoFrame);
        f.frame = new Frame(put(f), videoFrame);
        FRAMES.put(f.frame, f);
        return f.frame;
    }

    static Collector.CollectorState dfx_collector_define_regions(long h, Frame frame) {
        CollectorData c = get(h);
        FrameData f = frameData(frame);
        if (!f.faces.isEmpty()) {
            Mat image = f.videoFrame.image;
            Rect box = f.faces.get(0).faceRect;
            Map<String, Rect> regions = new LinkedHashMap<>();
            for (Map.Entry<String, double[]> region : REGIONS.entrySet()) {
                double[] r = region.getValue();
                int x = clamp(box.x + (int) (r[0] * box.width), image.cols() - 1);
                int y = clamp(box.y + (int) (r[1] * box.height), image.rows() - 1);
                int w = Math.max(1, Math.min((int) (r[2] * box.width), image.cols() - x));
                int hh = Math.max(1, Math.min((int) (r[3] * box.height), image.rows() - y));
                regions.put(region.getKey(), new Rect(x, y, w, hh));
            }
            f.regions.put("1", regions);
            f.regions.put("slow:1", regions);
        }
        return c.state;
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    static ConstraintResult dfx_collector_check_constraints(long h, Frame frame) {
        CollectorData c = get(h);
        FrameData f = frameData(frame);
        long ts = f.videoFrame.timestamp_ns;
        if (c.lastTimestamp >= 0 && ts > c.lastTimestamp) {
            c.frameRate = 1e9f / (ts - c.lastTimestamp);
        }
        c.lastTimestamp = ts;

        HashMap<String, ConstraintResult.ConstraintStatus> results = new HashMap<>();
        results.put("FaceNone", f.faces.isEmpty() ? ConstraintResult.ConstraintStatus.Error : ConstraintResult.ConstraintStatus.Good);
        if (!f.faces.isEmpty()) {
            Face face = f.faces.get(0);
            Mat image = f.videoFrame.image;
            if (enabled(c, "checkCentered")) {
                double cx = (face.faceRect.x + face.faceRect.width / 2.0) * 100 / image.cols();
                double cy = (face.faceRect.y + face.faceRect.height / 2.0) * 100 / image.rows();
                boolean centered = Math.abs(cx - number(c, "boxCenterX_pct", 50)) <= number(c, "boxWidth_pct", 100) / 2
                        && Math.abs(cy - number(c, "boxCenterY_pct", 50)) <= number(c, "boxHeight_pct", 100) / 2;
                results.put("FaceOffTarget", warnIf(!centered));
            }
            if (enabled(c, "checkDistance") && face.posePoints.containsKey("3.5") && face.posePoints.containsKey("3.6")) {
                Point left = face.posePoints.get("3.5");
                Point right = face.posePoints.get("3.6");
                double pupils = Math.hypot(left.x - right.x, left.y - right.y);
                results.put("FaceFar", warnIf(pupils < number(c, "minInterPupilDist_px", 0)));
            }
            if (enabled(c, "checkLighting")) {
                double green = Core.mean(image.submat(clip(face.faceRect, image))).val[1];
                results.put("ImageDark", warnIf(green < number(c, "threshDark", 0)));
                results.put("ImageBright", warnIf(green > number(c, "threshBright", 255)));
            }
        }
        if (enabled(c, "checkMinFps") && c.frameRate > 0) {
            results.put("LowFps", warnIf(c.frameRate < number(c, "minimumFps", 0)));
        }
        ConstraintResult.ConstraintStatus status = ConstraintResult.ConstraintStatus.Good;
        for (ConstraintResult.ConstraintStatus s : results.values()) {
            if (s.ordinal() > status.ordinal()) {
                status = s;
            }
        }
        return new ConstraintResult(status, results);
    }

    private static boolean enabled(CollectorData c, String check) {
        return "1".equals(c.constraints.get(check));
    }

    private static double number(CollectorData c, String key, double defaultValue) {
        try {
            return Double.parseDouble(c.constraints.get(key));
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    private static ConstraintResult.ConstraintStatus warnIf(boolean failed) {
        return failed ? ConstraintResult.ConstraintStatus.Warn : ConstraintResult.ConstraintStatus.Good;
    }

    private static Rect clip(Rect r, Mat image) {
        int x = clamp(r.x, image.cols() - 1);
        int y = clamp(r.y, image.rows() - 1);
        return new Rect(x, y, Math.max(1, Math.min(r.width, image.cols() - x)), Math.max(1, Math.min(r.height, image.rows() - y)));
    }

    /** Adds each drawn region's mean B, G, R to the current chunk; a chunk closes after its duration. */
    static Collector.CollectorState dfx_collector_extract_channels(long h, Frame frame) {
        CollectorData c = get(h);
        FrameData f = frameData(frame);
        Map<String, Rect> regions = f.regions.get("1");
        if (c.state != Collector.CollectorState.Collecting && c.state != Collector.CollectorState.ChunkReady || regions == null) {
            return c.state;
        }
        long ts = f.videoFrame.timestamp_ns;
        if (c.chunkStart < 0) {
            c.chunkStart = ts;
            c.chunkStartFrame = f.videoFrame.number;
            if (c.firstChunkStart < 0) {
                c.firstChunkStart = ts;
            }
        }
        boolean bgr = f.videoFrame.channelOrder != VideoFrame.ChannelOrder.RGB && f.videoFrame.channelOrder != VideoFrame.ChannelOrder.RGBA;
        for (Map.Entry<String, Rect> region : regions.entrySet()) {
            if (REGIONS.get(region.getKey())[4] == 0) {
                continue;
            }
            Scalar mean = Core.mean(f.videoFrame.image.submat(region.getValue()));
            StringBuilder[] channels = c.samples.computeIfAbsent(region.getKey(),
                    k -> new StringBuilder[]{new StringBuilder(), new StringBuilder(), new StringBuilder()});
            double[] bgrMean = {mean.val[bgr ? 0 : 2], mean.val[1], mean.val[bgr ? 2 : 0]};
            for (int i = 0; i < 3; i++) {
                channels[i].append(channels[i].length() > 0 ? "," : "").append((float) bgrMean[i]);
            }
        }
        c.timestamps.add(ts);
        c.lastFrame = f.videoFrame.number;
        if (ts - c.chunkStart >= (long) (c.chunkDuration * 1e9)) {
            c.ready = chunkPayload(c, ts);
            c.chunkNumber++;
            c.chunkStart = -1;
            c.timestamps.clear();
            c.samples.clear();
            c.state = c.chunkNumber >= c.numberChunks ? Collector.CollectorState.Completed : Collector.CollectorState.ChunkReady;
        }
        return c.state;
    }

    private static ChunkPayload chunkPayload(CollectorData c, long endTs) {
        StringBuilder payload = new StringBuilder("{\"FrameRate\":").append(c.targetFps).append(",\"Timestamps_ns\":[");
        for (int i = 0; i < c.timestamps.size(); i++) {
            payload.append(i > 0 ? "," : "").append(c.timestamps.get(i));
        }
        payload.append("],\"Regions\":{");
        String sep = "";
        for (Map.Entry<String, StringBuilder[]> region : c.samples.entrySet()) {
            StringBuilder[] ch = region.getValue();
            payload.append(sep).append('"').append(region.getKey()).append("\":{\"B\":[").append(ch[0])
                    .append("],\"G\":[").append(ch[1]).append("],\"R\":[").append(ch[2]).append("]}");
            sep = ",";
        }
        payload.append("}}");
        StringBuilder meta = new StringBuilder("{");
        sep = "";
        for (Map.Entry<String, String> p : c.properties.entrySet()) {
            meta.append(sep).append('"').append(p.getKey()).append("\":\"").append(p.getValue()).append('"');
            sep = ",";
        }
        meta.append('}');
        return new ChunkPayload((byte) 1, c.chunkStartFrame, c.lastFrame, c.chunkNumber, c.numberChunks,
                c.firstChunkStart / 1000000000L, c.chunkStart / 1000000000L, endTs / 1000000000L,
                (endTs - c.chunkStart) / 1e9f,
                payload.toString().getBytes(StandardCharsets.UTF_8), meta.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The chunk closed by the last extractChannels, once; null when none is waiting. */
    static ChunkData dfx_collector_get_chunk_data(long h) {
        CollectorData c = get(h);
        if (c.ready == null) {
            return null;
        }
        ChunkPayload payload = c.ready;
        c.ready = null;
        if (c.state == Collector.CollectorState.ChunkReady) {
            c.state = Collector.CollectorState.Collecting;
        }
        return new ChunkData(put(payload));
    }

    static ChunkPayload dfx_chunk_data_get_chunk_payload(long h) {
        return get(h);
    }

    static void dfx_chunk_data_destroy(long h) {
        destroy(h);
    }

    /** A result payload is the UTF-8 JSON text of the result. */
    static MeasurementResult dfx_collector_decode_measurement_result(long h, byte[] payload) {
        Map<String, String> properties = new HashMap<>();
        properties.put("!json", new String(payload, StandardCharsets.UTF_8));
        return new MeasurementResult(put(properties));
    }

    static String dfx_measurement_get_measurement_property(long h, String key) {
        Map<String, String> properties = get(h);
        return properties.get(key);
    }

    static void dfx_measurement_result_destroy(long h) {
        destroy(h);
    }

    // ---- frame

    private static class FrameData {
        final VideoFrame videoFrame;
        Frame frame;
        final List<Face> faces = new ArrayList<>();
        final Map<String, Double> attributes = new HashMap<>();
        final Map<String, Map<String, Rect>> regions = new HashMap<>();

        FrameData(VideoFrame videoFrame) {
            this.videoFrame = videoFrame;
        }
    }

    private static FrameData frameData(Frame frame) {
        return FRAMES.get(frame);
    }

    static void dfx_frame_destroy(long h) {
        FrameData f = get(h);
        if (f != null) {
            FRAMES.remove(f.frame);
        }
        destroy(h);
    }

    static boolean dfx_frame_add_face(long h, Face face) {
        if (face == null || face.faceRect == null) {
            return false;
        }
        ((FrameData) get(h)).faces.add(face);
        return true;
    }

    static void dfx_frame_set_device_attribute(long h, String name, double value) {
        ((FrameData) get(h)).attributes.put(name, value);
    }

    static ArrayList<String> dfx_frame_get_region_names(long h, String type) {
        Map<String, Rect> regions = ((FrameData) get(h)).regions.get(type);
        return regions != null ? new ArrayList<>(regions.keySet()) : new ArrayList<>();
    }

    static int dfx_frame_get_region_int_property(long h, String type, String name, String property) {
        Rect r = region(h, type, name);
        return r != null && "draw".equals(property) ? (int) REGIONS.get(name)[4] : 0;
    }

    static ArrayList<Point> dfx_frame_get_region_polygon(long h, String type, String name) {
        ArrayList<Point> polygon = new ArrayList<>();
        Rect r = region(h, type, name);
        if (r != null) {
            polygon.add(new Point(r.x, r.y));
            polygon.add(new Point(r.x + r.width, r.y));
            polygon.add(new Point(r.x + r.width, r.y + r.height));
            polygon.add(new Point(r.x, r.y + r.height));
        }
        return polygon;
    }

    /** 256 rows (intensity) x 1, three float channels B, G, R: the pixel count of each level. */
    static Mat dfx_frame_get_region_histogram(long h, String type, String name) {
        Rect r = region(h, type, name);
        if (r == null) {
            return null;
        }
        VideoFrame vf = ((FrameData) get(h)).videoFrame;
        Mat roi = vf.image.submat(r).clone();
        byte[] pixels = new byte[(int) roi.total() * roi.channels()];
        roi.get(0, 0, pixels);
        roi.release();
        boolean bgr = vf.channelOrder != VideoFrame.ChannelOrder.RGB && vf.channelOrder != VideoFrame.ChannelOrder.RGBA;
        float[] counts = new float[256 * 3];
        int step = vf.image.channels();
        for (int i = 0; i + 2 < pixels.length; i += step) {
            counts[(pixels[i + (bgr ? 0 : 2)] & 0xff) * 3]++;
            counts[(pixels[i + 1] & 0xff) * 3 + 1]++;
            counts[(pixels[i + (bgr ? 2 : 0)] & 0xff) * 3 + 2]++;
        }
        Mat histogram = new Mat(256, 1, CvType.CV_32FC3);
        histogram.put(0, 0, counts);
        return histogram;
    }

    private static Rect region(long h, String type, String name) {
        Map<String, Rect> regions = ((FrameData) get(h)).regions.get(type);
        return regions != null ? regions.get(name) : null;
    }
}

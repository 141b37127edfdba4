/*
 * Stand-in for the DeepAffex cloud that the vitals SDK talks to (licence REST and measurement
 * websocket), which can't be had. It is a licence server that refuses every licence: POST
 * /organizations/licenses answers INVALID_LICENSE_KEY and GET /auth answers {"ActiveLicense":false},
 * whatever the token. The websocket serves DeepFXClient's measurement protocol (create 504,
 * subscribe 510, data 506, results on the subscription's request id, 900) only to a connection whose
 * Authorization header holds a token minted by issueToken(), which only test code calls; any other
 * request gets 401. Each result is worked out from the chunks received so far: the heart rate is the
 * strongest frequency (42..180 per minute) of the regions' mean green, with its SNR in dB (-100: no
 * signal). Plain HTTP and WS on free loopback ports: restUrl()/wsUrl() go into the SDK's settings.
 */
package deepaffex;

import ai.dordevik.dfx.Measurements;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class DeepAffexServer {
    private final HttpServer rest;
    private final WebSocketServer ws;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Measurement> measurements = new ConcurrentHashMap<>();

    /** One measurement: who is subscribed to its results, and the mean green signal so far. */
    private static class Measurement {
        WebSocket subscriber;
        String resultRequestId;
        final List<Long> times = new ArrayList<>();
        final List<Double> green = new ArrayList<>();
    }

    public static DeepAffexServer start() throws Exception {
        return new DeepAffexServer();
    }

    private DeepAffexServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        rest = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        rest.createContext("/auth", ex -> send(ex, 200, "{\"ActiveLicense\":false}"));
        rest.createContext("/organizations/licenses", ex -> send(ex, 400, "{\"Code\":\"INVALID_LICENSE_KEY\"}"));
        rest.start();
        CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress(loopback, 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.setAttachment(handshake.getFieldValue("Authorization"));
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                try {
                    request(conn, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.start();
        started.await();
    }

    public String restUrl() {
        return "http://localhost:" + rest.getAddress().getPort();
    }

    public String wsUrl() {
        return "ws://localhost:" + ws.getPort();
    }

    /** Mints a device token for the measurement websocket. Test code only. */
    public String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    public void stop() throws InterruptedException {
        rest.stop(0);
        ws.stop(1000);
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** "<action> " + 10-digit request id + protobuf body; the reply is request id + 3-digit status + body. */
    private void request(WebSocket conn, ByteBuffer message) throws Exception {
        byte[] b = new byte[message.remaining()];
        message.get(b);
        int space = new String(b, StandardCharsets.US_ASCII).indexOf(' ');
        int action = Integer.parseInt(new String(b, 0, space, StandardCharsets.US_ASCII));
        String requestId = new String(b, space + 1, 10, StandardCharsets.US_ASCII);
        byte[] body = Arrays.copyOfRange(b, space + 11, b.length);
        String token = conn.getAttachment();
        if (token == null || !tokens.contains(token)) {
            reply(conn, requestId, 401, "{\"Code\":\"INVALID_TOKEN\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (action == 504) {
            String id = UUID.randomUUID().toString();
            measurements.put(id, new Measurement());
            reply(conn, requestId, 200, Measurements.CreateResponse.newBuilder().setID(id).build().toByteArray());
        } else if (action == 510) {
            Measurements.SubscribeResultsRequest subscribe = Measurements.SubscribeResultsRequest.parseFrom(body);
            Measurement m = measurements.get(subscribe.getParams().getID());
            if (m == null) {
                reply(conn, requestId, 404, new byte[0]);
                return;
            }
            synchronized (m) {
                m.subscriber = conn;
                m.resultRequestId = subscribe.getRequestID();
            }
            reply(conn, requestId, 200, new byte[0]);
        } else if (action == 506) {
            Measurements.DataRequest data = Measurements.DataRequest.parseFrom(body);
            String id = data.getParams().getID();
            Measurement m = measurements.get(id);
            if (m == null) {
                reply(conn, requestId, 404, new byte[0]);
                return;
            }
            synchronized (m) {
                if (data.getAction().endsWith("::PROCESS")) {
                    addChunk(m, data.getPayload().toStringUtf8());
                }
                reply(conn, requestId, 200, Measurements.DataResponse.newBuilder().setID(id).setChunkOrder(data.getChunkOrder()).build().toByteArray());
                if (m.subscriber != null) {
                    reply(m.subscriber, m.resultRequestId, 200, result(id, data.getChunkOrder(), m).getBytes(StandardCharsets.UTF_8));
                }
            }
        } else {
            reply(conn, requestId, 404, new byte[0]);
        }
    }

    private static void reply(WebSocket conn, String requestId, int status, byte[] body) {
        byte[] head = (requestId + status).getBytes(StandardCharsets.US_ASCII);
        conn.send(ByteBuffer.allocate(head.length + body.length).put(head).put(body).array());
    }

    /** A chunk payload (the DFX engine's JSON): frame timestamps and each region's mean B, G, R. */
    private static void addChunk(Measurement m, String payload) {
        JsonObject chunk = JsonParser.parseString(payload).getAsJsonObject();
        JsonArray times = chunk.getAsJsonArray("Timestamps_ns");
        JsonObject regions = chunk.getAsJsonObject("Regions");
        for (int i = 0; i < times.size(); i++) {
            double sum = 0;
            for (String region : regions.keySet()) {
                sum += regions.getAsJsonObject(region).getAsJsonArray("G").get(i).getAsDouble();
            }
            m.times.add(times.get(i).getAsLong());
            m.green.add(regions.size() > 0 ? sum / regions.size() : 0);
        }
    }

    /** Power of the green signal at each rate from 42 to 180 per minute: the strongest is the heart rate. */
    private static String result(String id, int chunkOrder, Measurement m) {
        double mean = m.green.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        double best = 0, total = 0;
        int bpm = 0;
        for (int rate = 42; rate <= 180; rate++) {
            double re = 0, im = 0, w = 2 * Math.PI * rate / 60;
            for (int i = 0; i < m.green.size(); i++) {
                double t = (m.times.get(i) - m.times.get(0)) / 1e9;
                re += (m.green.get(i) - mean) * Math.cos(w * t);
                im -= (m.green.get(i) - mean) * Math.sin(w * t);
            }
            double power = re * re + im * im;
            total += power;
            if (power > best) {
                best = power;
                bpm = rate;
            }
        }
        double others = (total - best) / 138;
        double snr = best < 1e-9 ? -100 : others <= 0 ? 100 : Math.min(100, 10 * Math.log10(best / others));
        String heartRate = snr > -100 ? ",\"HR_BPM\":[{\"Data\":[" + bpm + "]}]" : "";
        return String.format(Locale.ROOT, "{\"MeasurementID\":\"%s\",\"MeasurementDataID\":\"%s:%d\",\"Multiplier\":1,"
                + "\"Signals\":{\"SNR\":[{\"Data\":[%.1f]}]%s}}", id, id, chunkOrder, snr, heartRate);
    }
}

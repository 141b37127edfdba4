/*
 * Each test starts a local DeepAffexServer and points the SDK's static server address at it before
 * using the SDK. The first test works through RestClient's listener, the second through a
 * CloudAnalyzer on the DeepFXClient socket. Both clients come from getInstance and the addresses
 * are static, so state set here carries over between tests. That is why the second test waits for
 * its socket to close before stopping the server.
 */
package ai.dordevik.anurasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ai.dordevik.anurasdk.core.CloudAnalyzer;
import ai.dordevik.anurasdk.core.CloudAnalyzerListener;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.error.AnuraError;
import ai.dordevik.anurasdk.network.DeepAffexDataSpec;
import ai.dordevik.anurasdk.network.DeepFXClient;
import ai.dordevik.anurasdk.network.RestClient;

import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import deepaffex.DeepAffexServer;

/** The SDK's licence calls and the measurement socket against the licence server, which refuses every licence. */
@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {

    @Test
    public void registeringAndCheckingALicenceGetTheRefusalThroughTheListener() throws Exception {
        DeepAffexServer server = DeepAffexServer.start();
        DeepAffexDataSpec.REST_SERVER = server.restUrl();
        // Replies are filed by action, so each request's outcome can be looked up whichever
        // callback delivered it.
        Map<Integer, String> errors = new ConcurrentHashMap<>(), results = new ConcurrentHashMap<>();
        // Two counts, one for each request's reply, whether that reply is an error or a result.
        CountDownLatch replies = new CountDownLatch(2);
        RestClient rest = RestClient.getInstance();
        rest.setListener(new RestClient.Listener() {
            @Override
            public void onError(String code, int action) {
                errors.put(action, code);
                replies.countDown();
            }

            @Override
            public void onResult(int action, String json) {
                results.put(action, json);
                replies.countDown();
            }
        });
        rest.registerLicense("device", "2.36", "any-key");
        // The status check uses a token that the server itself issued.
        rest.getLicenseStatus(server.issueToken());
        // Up to 200 rounds of 50 ms, ten seconds in all, each of which first runs the tasks queued
        // on Robolectric's paused main looper.
        for (int i = 0; i < 200 && replies.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();   // onResult comes through the main thread
            Thread.sleep(50);
        }

        assertEquals("INVALID_LICENSE_KEY", errors.get(RestClient.ACTION_REGISTER_LICENSE));
        // The status reply is reported under ACTION_EXPIRE_LICENSE, and its ActiveLicense field is
        // false.
        assertFalse(new JSONObject(results.get(RestClient.ACTION_EXPIRE_LICENSE)).getBoolean("ActiveLicense"));
        server.stop();
    }

    @Test
    public void aMeasurementWithATokenTheServerNeverIssuedEndsInLicenseExpired() throws Exception {
        DeepAffexServer server = DeepAffexServer.start();
        DeepAffexDataSpec.WS_SERVER = server.wsUrl();
        Core core = Core.createAnuraCore(RuntimeEnvironment.getApplication());
        BlockingQueue<AnuraError> errors = new ArrayBlockingQueue<>(10);
        CloudAnalyzer analyzer = CloudAnalyzer.createCloudAnalyzer(core, DeepFXClient.getInstance(), new CloudAnalyzerListener() {
            @Override
            public void onError(AnuraError error) {
                errors.add(error);
            }
        });
        DeepFXClient client = DeepFXClient.getInstance();
        // This is a token the server never issued, so the analysis started below is refused.
        client.setTokenAuthorisation("device-token");
        client.connect();
        // Waits up to 100 rounds of 50 ms, five seconds in all, for the socket to connect.
        for (int i = 0; i < 100 && !client.isConnected(); i++) {
            Thread.sleep(50);
        }

        // startAnalyzing returns OK at once; the refusal arrives later through the listener.
        assertEquals(AnuraError.OK, analyzer.startAnalyzing("study", "", "partner"));
        // poll returns null after ten seconds without an error, and that null fails the
        // comparison.
        assertEquals(AnuraError.LICENSE_EXPIRED, errors.poll(10, TimeUnit.SECONDS));
        analyzer.stopAnalyzing();
        client.disconnect();
        for (int i = 0; i < 100 && client.isConnected(); i++) {
            Thread.sleep(50);   // the next test's socket must not see this one's close
        }
        server.stop();
        core.close();
    }
}

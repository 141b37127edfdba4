/*
 * Checks three SDK utilities in isolation. The first is how AnalyzerResultImpl turns a reply's
 * JSON into vital values and indices. The second is how RollingConstraintAverager picks the most
 * frequent cancel reason within a fixed span. The third is how DefaultCountdown ticks, ends and
 * reports a cancel.
 */
package ai.dordevik.anurasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.dordevik.anurasdk.output.impl.AnalyzerResultImpl;
import ai.dordevik.anurasdk.utils.Countdown;
import ai.dordevik.anurasdk.utils.DefaultCountdown;
import ai.dordevik.anurasdk.utils.RollingConstraintAverager;
import ai.dordevik.dfx.ConstraintResult.ConstraintReason;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the SDK that the measurement screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void aResultTakesTheMeanOfTheLastEntryOfEachSignalOverTheMultiplier() {
        // Only the last Data array of each signal is used, and its mean is divided by the
        // Multiplier. For HR_BPM, (700 + 750) / 2 / 10 = 72.5. For BP_SYSTOLIC, (1191 + 1193) / 2
        // / 10 = 119.2. For SNR, -1000 / 10 = -100. The second argument, 3, is the number of
        // results.
        AnalyzerResultImpl result = new AnalyzerResultImpl("{\"MeasurementID\":\"m-1\",\"MeasurementDataID\":\"m-1:2\","
                + "\"Multiplier\":10,\"Signals\":{"
                + "\"HR_BPM\":[{\"Data\":[100]},{\"Data\":[700,750]}],"
                + "\"BP_SYSTOLIC\":[{\"Data\":[1191,1193]}],"
                + "\"SNR\":[{\"Data\":[-1000]}]}}", 3);

        assertEquals("m-1", result.getMeasurementID());
        // The index is read from the MeasurementDataID "m-1:2", the number after the colon.
        assertEquals(2, result.getResultIndex());
        assertEquals(3, result.getNumberOfResults());
        assertEquals(72, result.getHeartRate());        // 72.5 truncated
        assertEquals(120, result.getBpSystolic());      // 119.2 rounded up
        assertFalse(result.isSnrGood());                // -100 means no usable signal
        assertEquals(-1, result.getBpDiastolic());      // absent signal keeps its default
    }

    @Test
    public void theCancelReasonIsTheMostFrequentOneInTheSpanUntilAGoodFrameClearsIt() {
        RollingConstraintAverager averager = new RollingConstraintAverager();
        // Only the last three reasons added are counted.
        averager.setReasonSpan(3);
        averager.addReasonValue(ConstraintReason.FACE_FAR.getValue());
        averager.addReasonValue(ConstraintReason.IMAGE_DARK.getValue());
        averager.addReasonValue(ConstraintReason.IMAGE_DARK.getValue());
        assertEquals(ConstraintReason.IMAGE_DARK.getValue(), averager.getMaxOccurred());

        // After five additions the span holds IMAGE_DARK, FACE_FAR and FACE_FAR, so FACE_FAR is
        // now the most frequent.
        averager.addReasonValue(ConstraintReason.FACE_FAR.getValue());
        averager.addReasonValue(ConstraintReason.FACE_FAR.getValue());   // the first IMAGE_DARK left the span
        assertEquals(ConstraintReason.FACE_FAR.getValue(), averager.getMaxOccurred());

        averager.clearReason();
        // With nothing left to count, the averager reports UNKNOWN.
        assertEquals(ConstraintReason.UNKNOWN.getValue(), averager.getMaxOccurred());
    }

    @Test
    public void theCountdownTicksDownToZeroThenEndsAndACancelIsReported() throws InterruptedException {
        List<Integer> ticks = new CopyOnWriteArrayList<>();
        CountDownLatch ended = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        Countdown.Listener listener = new Countdown.Listener() {
            @Override
            public void onCountdownTick(int value) {
                ticks.add(value);
            }

            @Override
            public void onCountdownEnd() {
                ended.countDown();
            }

            @Override
            public void onCountdownCancel() {
                cancelled.countDown();
            }
        };
        // Counting from 1 gives the ticks 1 then 0 before the end, and the test waits up to 5 s
        // for that.
        DefaultCountdown countdown = new DefaultCountdown(1, listener);
        countdown.start();
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(1, 0), ticks);

        // The same instance is restarted and then cancelled at once, which must report a cancel.
        countdown.start();
        countdown.cancel();
        assertTrue(cancelled.await(1, TimeUnit.SECONDS));
        int ticksAtCancel = ticks.size();
        // Waiting 1.5 s gives any tick still scheduled after the cancel time to arrive.
        Thread.sleep(1500);
        assertEquals(ticksAtCancel, ticks.size());   // no tick after the cancel
    }
}

package com.beldero.beldero1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the job tests share: the seed patient's login at the backend stand-in, and waiting for the app's background tasks. */
public final class AppTestSupport {

    public static final String SEED_USER = "demo@beldero.test";
    public static final String SEED_PASSWORD = "Demo1234";

    private AppTestSupport() {
    }

    /** Logs the seed patient in as the login screen does, and keeps the login where the screens read it. */
    public static LoginInfo loginSeedPatient() {
        ResultData<LoginInfo> result = VCHISuite.AutenticationSuite.login(SEED_USER, VCHISuite.SHA.hash256(SEED_PASSWORD), false, "", "Paciente", "", false);
        assertTrue(result.getMessage(), result.isOk());
        LoginInfoApp.getInstance().setLoginInfo(result.getData());
        return result.getData();
    }

    /** Runs the main looper (and its clock) until the condition holds, while background tasks finish; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

package com.fenrolin.locationguard;

import android.os.Looper;

import com.fenrolin.locationguard.stub.StubBackend;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub backend for a test class and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new StubBackend().start();
        System.setProperty("locationguard.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("locationguard.server");
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Caches a logged-in user as the login screens do. */
    protected static StubBackend.User loggedIn(String phone) {
        StubBackend.User user = backend.user(phone);
        SharePManager.setCachedUserid(user.uuid);
        SharePManager.setCachedSid(user.sid);
        SharePManager.setCachedPhone(user.phone);
        SharePManager.setCachedUserName(user.nick);
        return user;
    }

    /** Makes the cached user a member, on the server (a test's own call) and in the cache. */
    protected static void member(StubBackend.User user) {
        backend.setMember(user.uuid, 30);
        SharePManager.setCachedVip(1);
    }
}

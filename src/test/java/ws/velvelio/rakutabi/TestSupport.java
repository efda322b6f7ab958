package ws.velvelio.rakutabi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import ws.velvelio.rakutabi.stubs.StubServer;

/**
 * Starts the stand-in servers once and points the app at them; waits for the app's background
 * loads, whose results are posted to the main looper.
 */
final class TestSupport {

    private static StubServer sServer;

    private TestSupport() {
    }

    static synchronized StubServer server() {
        if (sServer == null) {
            try {
                sServer = StubServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sServer.useInApp();
        }
        return sServer;
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

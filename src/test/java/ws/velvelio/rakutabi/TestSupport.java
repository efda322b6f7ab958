package ws.velvelio.rakutabi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import ws.velvelio.rakutabi.stubs.StubServer;

/**
 * Starts the stand-in servers once and points the app at them; waits for the app's background
 * loads, whose results are posted to the main looper, or holds them back.
 */
final class TestSupport {

    /**
     * One server per JVM, shared by every test class.
     */
    private static StubServer sServer;

    private TestSupport() {
    }

    /**
     * Synchronized so that concurrent first calls start only one server and set the properties
     * once.
     */
    static synchronized StubServer server() {
        if (sServer == null) {
            try {
                sServer = StubServer.start();
            } catch (IOException e) {
                // Unchecked, so that @Before methods need no throws clause.
                throw new IllegalStateException(e);
            }
            sServer.useInApp();
        }
        return sServer;
    }

    static void waitUntil(BooleanSupplier condition) {
        // Fails after 20 s. Each pass idles the main looper so posted results run, then sleeps so
        // background threads make progress.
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
        // Runs whatever was posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps every AsyncTask started from now on until runHeld. */
    static List<Runnable> holdTasks() {
        List<Runnable> held = new CopyOnWriteArrayList<>();
        // Tasks are collected instead of run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /**
     * Once some tasks have come and no other for half a second, runs them in the background; their
     * results then wait on the main looper. Later tasks run at once again.
     */
    static void runHeld(List<Runnable> held) throws InterruptedException {
        int count;
        // Waits for the first task, then until no new one arrives for 500 ms; it never returns if
        // no task comes.
        do {
            count = held.size();
            Thread.sleep(500);
        } while (count == 0 || held.size() != count);
        // Restores the normal executor, so later tasks run at once.
        ShadowPausedAsyncTask.reset();
        // Copied, since held can still grow. Each task is joined before the next starts, so they
        // run one at a time in arrival order.
        for (Runnable task : new ArrayList<>(held)) {
            Thread thread = new Thread(task);
            thread.start();
            thread.join();
        }
        held.clear();
    }
}

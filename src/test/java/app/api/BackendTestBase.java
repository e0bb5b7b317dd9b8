/*
 * Test base that pairs a live stub backend with a per-test EventBus. Starting and stopping the
 * server is static and class-wide, while collection is per test: a fresh default bus is installed
 * before each test and the collector is registered on it. await then polls that collector while
 * running the main looper.
 */
package app.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tests that talk to the replacement server (stubs/server/server.py) on port 18080,
 * the address of the api_base_url resource. It starts the server before the test class (or uses
 * one that already answers there) and stops the one it started afterwards. Every event posted on
 * the default EventBus during a test is collected; await(type) runs the main looper until one of
 * that type has arrived and returns it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected static final String SERVER = "http://127.0.0.1:18080/";
    /**
     * The process this class launched; null when the server was already running or has been
     * stopped.
     */
    private static Process server;

    private final Collector collector = new Collector();

    @BeforeClass
    public static void startServer() throws Exception {
        if (isUp()) {
            return;
        }
        // Runs from the working directory, so the relative script path must resolve there. Output
        // is discarded so a full pipe cannot stall the process.
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "18080", "--quiet")
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 100 ms for up to 15 s, and fails at once if the process exits.
        long end = System.currentTimeMillis() + 15000;
        while (!isUp()) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                fail("stub server did not start on port 18080");
            }
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // A server this class did not start is left running.
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** Whether this class started the server (and may stop and start it again). */
    protected static boolean ownsServer() {
        return server != null;
    }

    static boolean isUp() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "health").openConnection();
            // Only the connect wait is bounded, to 500 ms. Any IOException or a status other than
            // 200 counts as down.
            c.setConnectTimeout(500);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    @Before
    public void registerCollector() throws Exception {
        // Also closes windows left over from earlier test classes.
        closeWindows();
        // a new default bus for each test: screens an earlier test left open stay subscribed to
        // the old one and can't act on this test's events
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.getDefault().register(collector);
    }

    @After
    public void unregisterCollector() {
        EventBus.getDefault().unregister(collector);
        closeWindows();
    }

    /** A window left open would be laid out again in a later test's frames, over that test's data. */
    private static void closeWindows() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /** The first collected event of this type (removed from the collection), within 10 s. */
    protected <T> T await(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main thread so far, so work the loaders handed to it
            // can post its events.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (collector.events) {
                for (Object event : collector.events) {
                    if (type.isInstance(event)) {
                        // Returning right after the removal keeps the loop from continuing over
                        // the changed list.
                        collector.events.remove(event);
                        return type.cast(event);
                    }
                }
            }
            Thread.sleep(10);
        }
        // fail throws, so the return is never reached.
        fail("no " + type.getSimpleName() + " within 10 s");
        return null;
    }

    public static class Collector {
        /**
         * Filled from whatever thread posts and read by the test thread, so every access locks the
         * list.
         */
        final List<Object> events = new ArrayList<Object>();

        @Subscribe
        public void onEvent(Object event) {
            synchronized (events) {
                events.add(event);
            }
        }
    }
}

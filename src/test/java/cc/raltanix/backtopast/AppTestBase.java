/*
 * Base for Robolectric tests that run the app against a local ApiServer. The server is started
 * from the stubs/server/feed.tsv data before each test and stopped after it, and HostUtils is
 * pointed at its base URL. Answers therefore arrive on real network threads. waitFor drives the
 * main looper until a condition holds or ten seconds pass, idle moves the looper clock forward,
 * and card finds the fragment of a given class that currently has a view.
 */
package cc.raltanix.backtopast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cc.raltanix.backtopast.network.HostUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

/** Starts the stand-in API server for each test and points the app's custom server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed, so the URL the app must use is read back through getBaseUrl rather
        // than built from a fixed port.
        server = ApiServer.start(0, Paths.get("stubs/server/feed.tsv"));
        HostUtils.setServerType(-1);
        HostUtils.setCustomHost(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: answers from the network threads arrive in real time. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs the callbacks the network threads have posted. The short sleep gives
            // those threads time to progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Advances the main looper's clock. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The shown card of that kind. */
    static <T extends Fragment> T card(FragmentActivity main, Class<T> kind) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // The null check in the loop condition covers a fragment manager that returns no list; the
        // loop then ends at once and null is returned.
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            // A fragment of the right class without a view is not on screen, so it is skipped.
            // Null comes back when no match has a view.
            if (kind.isInstance(f) && f.getView() != null) {
                return kind.cast(f);
            }
        }
        return null;
    }
}

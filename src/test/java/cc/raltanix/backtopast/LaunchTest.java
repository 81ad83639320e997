/*
 * Checks that SplashActivity, with the clock moved on, starts MainActivity. The first 1.5 s are
 * idled at once; then each poll moves the clock another second until the splash has started an
 * activity, whose target is checked.
 */
package cc.raltanix.backtopast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cc.raltanix.backtopast.ui.login.SplashActivity;
import cc.raltanix.backtopast.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashInitsThenOpensMain() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // peek leaves the intent in place, so it can be read again below.
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(splash).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

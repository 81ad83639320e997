/*
 * Checks the splash screen's start ad. When the init answer is in and its ad image is loaded, a
 * countdown with skip is shown. When the ad has ended, the request fails or no answer comes, the
 * splash goes on to MainActivity. Main-looper time is moved by advance(), while network work is
 * awaited with waitFor. Some tests rewrite the feed file and restart the server to change the ad's
 * end time, and one checks that a recently ignored version is not handed to MainActivity.
 */
package cc.raltanix.backtopast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cc.raltanix.backtopast.network.HostUtils;
import cc.raltanix.backtopast.ui.login.SplashActivity;
import cc.raltanix.backtopast.ui.main.MainActivity;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import stubserver.ApiServer;

public class StartAdTest extends AppTestBase {

    private SplashActivity splash;

    private static void advance(long millis) {
        // idleFor moves the simulated clock on and runs the main-looper tasks that fall due within
        // the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent next() {
        // peek leaves the intent queued, so next() can be read several times.
        return shadowOf(splash).peekNextStartedActivity();
    }

    /** Launches the splash and waits until the init answer is in and its start ad image pre-loaded. */
    private void launchAndPreloadAd() throws Exception {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String thumb = server.getBaseUrl() + "/img/start.png";
        // The image's presence in ImageLoader's memory cache marks that preloading is done, before
        // any time is advanced.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(thumb,
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
    }

    @Test
    public void savedAdShowsCountdownAndSkipOpensMainWithNewVersion() throws Exception {
        launchAndPreloadAd();
        advance(1500);
        TextView countdown = splash.findViewById(R.id.welcome_viewstub_text_time);
        // 1500 ms in, the countdown reads 3, and one second later it reads 2; no activity has
        // started yet.
        assertEquals("3 跳过", countdown.getText().toString());
        advance(1000);
        assertEquals("2 跳过", countdown.getText().toString());
        assertNull(next());

        countdown.performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // The server offers a newer version, so its data travels on to MainActivity.
        assertNotNull(next().getSerializableExtra("version_data"));
    }

    /** Restarts the stand-in server with the start ad ending at endTime. */
    private void serveAdEndingAt(String endTime) throws Exception {
        Path dir = Files.createTempDirectory("feed");
        // The image directory is linked into the temp directory so the restarted server still
        // serves the ad image.
        Files.createSymbolicLink(dir.resolve("img"), Paths.get("stubs/server/img").toAbsolutePath());
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/feed.tsv"));
        // Only the tab-separated start.end_time line is changed; every other feed line stays as it
        // is.
        lines.replaceAll(l -> l.startsWith("start.end_time\t") ? "start.end_time\t" + endTime : l);
        Files.write(dir.resolve("feed.tsv"), lines);
        server.stop();
        server = ApiServer.start(0, dir.resolve("feed.tsv"));
        // The new server listens on a new port, so the app's host is pointed at it.
        HostUtils.setCustomHost(server.getBaseUrl());
    }

    @Test
    public void expiredAdGoesStraightToMain() throws Exception {
        serveAdEndingAt("2000-01-01 00:00:00");
        launchAndPreloadAd();
        advance(1500);
        // With the ad over, the countdown view is absent and MainActivity has been started.
        assertNull(splash.findViewById(R.id.welcome_viewstub_text_time));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void adEndingAtAPlainDateGoesStraightToMain() throws Exception {
        // A date without a time part is also read as ended.
        serveAdEndingAt("2000-01-01");
        launchAndPreloadAd();
        advance(1500);
        assertNull(splash.findViewById(R.id.welcome_viewstub_text_time));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void versionIgnoredInLastWeekIsNotHandedToMain() throws Exception {
        SharePreferenceUtil.setVersionIgnoreCode(RuntimeEnvironment.getApplication(), 2);
        // Seconds, like the value the settings screen stores when a version is ignored.
        SharePreferenceUtil.setVersionIgnoreTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() / 1000);
        launchAndPreloadAd();
        advance(1500);
        splash.findViewById(R.id.welcome_viewstub_text_time).performClick();
        assertNull(next().getSerializableExtra("version_data"));
    }

    @Test
    public void initErrorGoesOnToMainAfterMinimumDelay() throws Exception {
        // With nothing listening, the init request fails, and MainActivity follows once the
        // minimum delay has passed.
        server.stop();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        advance(1500);
        waitFor(() -> next() != null);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void initWithoutAnswerGoesOnToMainAfterTimeout() throws Exception {
        // The socket accepts connections but never answers, so the request hangs: nothing has
        // started at 4900 ms, and MainActivity is started by 5000 ms.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            HostUtils.setCustomHost("http://127.0.0.1:" + silent.getLocalPort());
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            advance(4900);
            assertNull(next());
            advance(100);
            assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        }
    }
}

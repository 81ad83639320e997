/*
 * Exercises the home feed screen under Robolectric against a local HTTP server. It covers the
 * six-page feed and its local copy, the offline fallback, pull-to-refresh with its rate limit and
 * error answers, reload after a failed first load, the delayed version popup, liking cards, and
 * leaving with back twice. openFeed builds MainActivity and blocks until the pager holds six
 * pages; the other helpers read the pager, fake drags and key presses, or switch the network
 * state. The tests change shared state, such as the server, the host set through HostUtils, toasts
 * and the main looper's clock, so steps inside a test must stay in order.
 */
package cc.raltanix.backtopast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.raltanix.backtopast.models.CheckVersionReturn;
import cc.raltanix.backtopast.network.HostUtils;
import cc.raltanix.backtopast.ui.main.MainActivity;
import cc.raltanix.backtopast.ui.main.db.HomePageDataInfoDao;
import cc.raltanix.backtopast.ui.main.fragment.HomePageAdFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePageEssayFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePageMusicFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePagePoetryFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePageTopicFragment;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;
import cc.raltanix.backtopast.view.CheckVersionPopwin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedTest extends AppTestBase {

    /** Starts the home screen and waits until its pager shows the feed. */
    static MainActivity openFeed(Intent intent) throws Exception {
        // setup() runs create, start and resume, which starts the feed request; the answer arrives
        // asynchronously, hence the wait below.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The null check must come first because the adapter is only set once data is in; six is
        // the page count of the served feed, as the first test lists.
        waitFor(() -> pager(main).getAdapter() != null && pager(main).getAdapter().getCount() == 6);
        return main;
    }

    static ViewPager pager(FragmentActivity main) {
        return (ViewPager) main.findViewById(R.id.homepage_fragment_viewpager);
    }

    /**
     * Sends one horizontal drag as down, move and up at y 100, starting at x 10 and ending at 10 +
     * distance, with event times 0, 50 and 100 ms after now. Only the x distance differs between
     * calls, so the caller chooses whether the drag passes the refresh threshold.
     */
    private static void pull(View view, float distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + distance, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + distance, 100, 0));
    }

    /**
     * A null active network makes the app see no connection; online installs the Wi-Fi network
     * info again.
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null);
    }

    @Test
    public void feedShownFromServerAndSaved() throws Exception {
        MainActivity main = openFeed(null);
        List<Class<?>> kinds = new ArrayList<Class<?>>();
        // Only the class of each page's fragment is checked, so whatever getItem builds is enough.
        for (int i = 0; i < 6; i++) {
            kinds.add(((FragmentStatePagerAdapter) pager(main).getAdapter()).getItem(i).getClass());
        }
        // The expected order has music twice, as the first and the sixth page.
        assertEquals(Arrays.asList(HomePageMusicFragment.class, HomePageEssayFragment.class,
                HomePagePoetryFragment.class, HomePageTopicFragment.class, HomePageAdFragment.class,
                HomePageMusicFragment.class), kinds);
        // Six saved rows show that the feed was written to the local database as well as shown.
        HomePageDataInfoDao dao = new HomePageDataInfoDao(main);
        assertEquals(6, dao.loadAll().size());
        dao.close();
        // no version data from the splash: no popup
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(latestPopup());
    }

    @Test
    public void savedFeedShownOfflineAndFromThumbnail() throws Exception {
        // The first, online start fills the local copy; the server is then stopped and the network
        // dropped, so the next activity can only show saved data.
        openFeed(null);
        server.stop();
        setOnline(false);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The count is read right after setup without waiting, so the saved feed is shown
        // synchronously.
        assertEquals(6, pager(offline).getAdapter().getCount());
        assertEquals("离线阅读", ShadowToast.getTextOfLatestToast());

        // The server is still stopped, so the thumbnail start also shows saved data, but with the
        // network up it must not show the offline toast.
        setOnline(true);
        ShadowToast.reset();
        Intent thumb = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("isStartForClickThumb", true);
        MainActivity fromThumb = Robolectric.buildActivity(MainActivity.class, thumb).setup().get();
        assertEquals(6, pager(fromThumb).getAdapter().getCount());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void pullOnFirstPageRefreshesAndTooSoonIsRefused() throws Exception {
        final MainActivity main = openFeed(null);
        pull(pager(main), 20);  // short of a tenth of the screen width
        assertEquals(View.GONE, main.getProgressBar().getVisibility());
        // A 100 px drag passes the threshold, and the progress bar shows at once, before any
        // answer arrives.
        pull(pager(main), 100);
        assertEquals(View.VISIBLE, main.getProgressBar().getVisibility());
        waitFor(() -> main.getProgressBar().getVisibility() == View.GONE);
        // The clock has not moved since the last refresh, so this pull is refused with the
        // too-frequent toast and no progress bar.
        pull(pager(main), 100);
        assertEquals("刷新太频繁啦，等一会再刷哦!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.getProgressBar().getVisibility());
    }

    @Test
    public void errorAnswerShownAndLaterPullRefreshes() throws Exception {
        final MainActivity main = openFeed(null);
        // a server that answers every call with an error code
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            // The error comes inside an HTTP 200 body, so the app must read error_code from the
            // JSON; error_msg is the text the toast shows.
            byte[] body = "{\"error_code\":\"20000\",\"error_msg\":\"服务器忙\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        busy.start();
        // All app requests now go to the busy server until the host is set back below.
        HostUtils.setCustomHost("http://127.0.0.1:" + busy.getAddress().getPort());
        pull(pager(main), 100);
        waitFor(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.getProgressBar().getVisibility());
        busy.stop(0);
        // The host must be restored before the next pull, or it would hit the stopped busy server.
        HostUtils.setCustomHost(server.getBaseUrl());
        // Six seconds of clock put this pull past the refresh rate limit that refused the early
        // pull in the test above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        pull(pager(main), 100);
        // The latest toast is still the earlier error, so this pull was not refused as too
        // frequent, and its refresh then ends normally.
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        waitFor(() -> main.getProgressBar().getVisibility() == View.GONE);
    }

    @Test
    public void failedFirstLoadShowsReloadWhichLoadsAgain() throws Exception {
        // With the server down before the activity exists, the first load fails and the reload
        // button must appear.
        server.stop();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View reload = main.findViewById(R.id.homepage_fragment_re_reload);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        // a changed night mode with nothing loaded keeps the reload button
        main.getRightImageView().performClick();
        SharePreferenceUtil.setReadMode(main, 202);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, reload.getVisibility());
        // The server is started again first, so the reload click's request can succeed and hide
        // the button.
        startServer();
        reload.performClick();
        waitFor(() -> pager(main).getAdapter() != null && pager(main).getAdapter().getCount() == 6);
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void versionPopupThreeSecondsAfterStart() throws Exception {
        // VersionData is an inner class, so it needs an outer CheckVersionReturn instance.
        CheckVersionReturn.VersionData version = new CheckVersionReturn().new VersionData();
        version.setVersion("1.1.0");
        version.setCode("2");
        version.setInfo("修复已知问题");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("version_data", version);
        openFeed(intent);
        // At 2.5 s there is no popup and at 3.1 s it is showing, so it appears between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(latestPopup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(latestPopup() instanceof CheckVersionPopwin);
        assertTrue(latestPopup().isShowing());
    }

    @Test
    public void likeAndUnlikeOnEveryCardKind() throws Exception {
        final MainActivity main = openFeed(null);
        List<Class<? extends Fragment>> kinds = Arrays.asList(HomePageMusicFragment.class,
                HomePageEssayFragment.class, HomePagePoetryFragment.class, HomePageTopicFragment.class);
        // Like counts the server gives each card, in the order of kinds; liking adds one, so "12"
        // must become "13", and unliking brings back "12".
        String[] counts = {"12", "30", "8", "40"};
        for (int i = 0; i < kinds.size(); i++) {
            pager(main).setCurrentItem(i);
            // One second of clock lets the pager settle on the page, so the card's view exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            final View view = card(main, kinds.get(i)).getView();
            final TextView count = (TextView) view.findViewById(R.id.tv_like);
            final String liked = "" + (Integer.parseInt(counts[i]) + 1);
            view.findViewById(R.id.ly_like).performClick();
            assertFalse(view.findViewById(R.id.ly_like).isClickable());  // no second request while one runs
            waitFor(() -> liked.equals(count.getText().toString()));
            assertTrue(view.findViewById(R.id.ly_like).isClickable());
            // The heart image must change to the liked drawable, not just the count.
            assertEquals(R.drawable.action_heart_like,
                    shadowOf(((ImageView) view.findViewById(R.id.img_like)).getDrawable()).getCreatedFromResId());
            view.findViewById(R.id.ly_like).performClick();
            final String unliked = counts[i];
            waitFor(() -> unliked.equals(count.getText().toString()));
            assertEquals(R.drawable.action_heart_unlike,
                    shadowOf(((ImageView) view.findViewById(R.id.img_like)).getDrawable()).getCreatedFromResId());
        }
        // the activity's own data follows too: pages rebuilt after the settings show the liked count
        pager(main).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final TextView count = (TextView) card(main, HomePageMusicFragment.class).getView().findViewById(R.id.tv_like);
        // Liking the first music card again moves its count from 12 to 13.
        card(main, HomePageMusicFragment.class).getView().findViewById(R.id.ly_like).performClick();
        waitFor(() -> "13".equals(count.getText().toString()));
        main.getRightImageView().performClick();
        SharePreferenceUtil.setReadMode(main, 202);
        // The mode is set both in preferences and in NightModeUtils, so the returning result sees
        // a changed mode and rebuilds the pages.
        NightModeUtils.getInstance().setMode(202);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The page rebuilt for position 0 must show 13, so the like was kept in the activity's
        // data and not only in the old view.
        View rebuilt = ((FragmentStatePagerAdapter) pager(main).getAdapter()).getItem(0).getView();
        assertEquals("13", ((TextView) rebuilt.findViewById(R.id.tv_like)).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = openFeed(null);
        // The first back press only shows the exit toast.
        back(main);
        assertEquals(main.getString(R.string.ac_main_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 2.1 s the window has passed, so the next press counts as a first press again; the
        // press straight after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Null when no popup window has been shown.
     */
    private static android.widget.PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Both down and up are sent, as for a real key press.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}

/*
 * Tests the essay card on the home page. Its text should be fetched, stored in the article table
 * and shown again offline. A failed load should show a reload button that fetches once the server
 * is back. The text size should follow the saved setting on resume, and the scroll position should
 * survive an activity rebuild. Offline cases stop the server and call FeedTest.setOnline(false)
 * before building a fresh MainActivity, so only stored data can fill the card.
 */
package cc.raltanix.backtopast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.raltanix.backtopast.ui.main.MainActivity;
import cc.raltanix.backtopast.ui.main.db.HomePageArticleDataDao;
import cc.raltanix.backtopast.ui.main.db.HomePageDataInfoDao;
import cc.raltanix.backtopast.ui.main.fragment.HomePageEssayFragment;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class ArticleTest extends AppTestBase {

    /**
     * Start of the essay text in the feed data. Checks use startsWith or contains, so they hold
     * whatever text follows it.
     */
    private static final String TEXT = "街角的旧书店又开门了。";

    private static View essay(MainActivity main) {
        return card(main, HomePageEssayFragment.class).getView();
    }

    private static TextView content(MainActivity main) {
        return (TextView) essay(main).findViewById(R.id.tv_content);
    }

    @Test
    public void contentFetchedSavedThenReadFromTable() throws Exception {
        final MainActivity main = FeedTest.openFeed(null);
        waitFor(() -> content(main).getText().toString().startsWith(TEXT));
        HomePageArticleDataDao dao = new HomePageArticleDataDao(main);
        // 1002 is the essay's id in the feed data. The row must hold the fetched text before the
        // server is stopped.
        assertTrue(dao.findById("1002").getContent().contains(TEXT));
        dao.close();

        server.stop();
        FeedTest.setOnline(false);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check runs straight after setup with no waitFor, so the offline card must be filled
        // from the table during setup.
        assertTrue(content(offline).getText().toString().startsWith(TEXT));
    }

    @Test
    public void failedLoadShowsReloadWhichLoadsAgain() throws Exception {
        // the feed only (no page shown, so no article asked for yet)
        final MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        waitFor(() -> {
            HomePageDataInfoDao dao = new HomePageDataInfoDao(first);
            int n = dao.loadAll().size();
            dao.close();
            // Waits until the feed table holds six rows, so the feed is cached while no article
            // has been requested.
            return n == 6;
        });
        server.stop();
        FeedTest.setOnline(false);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View reload = essay(main).findViewById(R.id.img_reload);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);

        // Starts a new server and points HostUtils at its base URL, which may differ from the
        // first one because of port 0.
        startServer();
        reload.performClick();
        waitFor(() -> content(main).getText().toString().startsWith(TEXT));
        // A successful reload hides the button again.
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void textSizeFollowsSetting() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // As the assertions show, 103 gives homepage_text_big and 101 gives homepage_text.
        SharePreferenceUtil.setTextSize(app, 103);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        waitFor(() -> card(main, HomePageEssayFragment.class) != null);
        assertEquals(app.getResources().getDimension(R.dimen.homepage_text_big), content(main).getTextSize(), 0.01);

        SharePreferenceUtil.setTextSize(app, 101);
        // Pausing and resuming keeps the same activity and view, so the new size must be applied
        // on resume, not on rebuild.
        controller.pause().resume();
        assertEquals(app.getResources().getDimension(R.dimen.homepage_text), content(main).getTextSize(), 0.01);
    }

    @Test
    public void scrollPositionKeptOnRebuild() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        waitFor(() -> card(main, HomePageEssayFragment.class) != null
                && content(main).getText().toString().startsWith(TEXT));
        ScrollView scroll = (ScrollView) essay(main).findViewById(R.id.homepage_essay_scrollview);
        scroll.scrollTo(0, 40);
        assertEquals(40, scroll.getScrollY());
        // recreate destroys the activity and builds a new one from its saved state; the old views
        // are gone.
        controller.recreate();
        final MainActivity rebuilt = controller.get();
        // the rebuilt page asks for the feed again; the shown page keeps its place
        waitFor(() -> FeedTest.pager(rebuilt).getAdapter() != null);
        // A further 100 ms runs delayed work posted after the adapter is set, before the new
        // scroll view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        scroll = (ScrollView) essay(rebuilt).findViewById(R.id.homepage_essay_scrollview);
        assertEquals(40, scroll.getScrollY());
    }
}

/*
 * Tests the favourites screen, CollectionActivity, against the local server. Favourites are added
 * with direct POSTs, then the list is opened and read by visible row. The tests cover paging with
 * a load-more footer, the empty list, swipe-to-delete, an edit mode with a delete control on every
 * row, and opening one item alone in HomePageSingleActivity. open waits until both the activity's
 * collections list and the ListView's children reach the expected counts. Music items are sent out
 * in broadcasts, which are read back from the application.
 */
package cc.raltanix.backtopast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cc.raltanix.backtopast.network.HostUtils;
import cc.raltanix.backtopast.services.music.MusicInfo;
import cc.raltanix.backtopast.ui.collection.CollectionActivity;
import cc.raltanix.backtopast.ui.collection.HomePageSingleActivity;
import cc.raltanix.backtopast.view.sharepopwin.ShareEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import de.greenrobot.event.EventBus;
import stubserver.ApiServer;

public class CollectionTest extends AppTestBase {

    /** Adds favourites on the stand-in server, as the share menu does. */
    private void fav(String... ids) throws Exception {
        for (String id : ids) {
            // Each id is favourited with its own POST; any answer other than 200 fails the test at
            // once.
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/fei/fav/do?content_id=" + id).openConnection();
            c.setRequestMethod("POST");
            assertEquals(200, c.getResponseCode());
        }
    }

    private CollectionActivity open(final int rows) throws Exception {
        // the list is reached by touch, as on a phone: no item is kept selected
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        waitFor(() -> {
            // Moving the clock 20 ms on each pass also runs delayed main-thread work that a plain
            // idle would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Math.min caps the child count checked. For example, open(20) waits for 20 items and
            // at least 3 children, and open(2) waits for 2 items and 2 children.
            return a.collections.size() == rows && list(a).getChildCount() >= Math.min(rows, 3);
        });
        return a;
    }

    private static ListView list(CollectionActivity a) {
        return (ListView) a.findViewById(R.id.collections_listview);
    }

    private static String rowText(CollectionActivity a, int row) {
        // getChildAt counts on-screen children, so row matches the list position only while the
        // list is scrolled to the top.
        return ((TextView) list(a).getChildAt(row).findViewById(R.id.typeAndTitle_View)).getText().toString();
    }

    /**
     * The default EventBus calls onEvent by its name, so this method must stay public and keep it.
     */
    public static class ShareEvents {
        final List<ShareEvent> got = new ArrayList<ShareEvent>();

        public void onEvent(ShareEvent e) {
            got.add(e);
        }
    }

    @Test
    public void firstPageThenNextPageOnScroll() throws Exception {
        // 20 more poetry items than the feed has, so the favourites fill two pages of 20
        Path data = Files.createTempFile("feed", ".tsv");
        List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get("stubs/server/feed.tsv")));
        // The first poetry line is the template; its id 1003 sits between tabs, which is what the
        // replace below matches.
        String poetry = lines.stream().filter(l -> l.startsWith("poetry\t")).findFirst().get();
        List<String> ids = new ArrayList<String>(java.util.Arrays.asList("1001", "1002", "1003", "1004", "1006"));
        for (int i = 0; i < 20; i++) {
            // Copies get ids 2000 to 2019, so with the five ids above there are 25 favourites: one
            // full page of 20, then 5.
            lines.add(poetry.replace("\t1003\t", "\t" + (2000 + i) + "\t"));
            ids.add(String.valueOf(2000 + i));
        }
        Files.write(data, lines, StandardCharsets.UTF_8);
        data.toFile().deleteOnExit();
        server.stop();
        // The server is restarted on the new file, and HostUtils is pointed again because the new
        // server has its own base URL.
        server = ApiServer.start(0, data);
        HostUtils.setCustomHost(server.getBaseUrl());
        fav(ids.toArray(new String[0]));

        CollectionActivity a = open(20);
        // Each row shows the type label, then the title.
        assertEquals("歌: 晚风", rowText(a, 0));
        assertEquals("文: 旧书店", rowText(a, 1));
        assertEquals("诗: 佚名的语录", rowText(a, 2));
        assertEquals("话题:你最难忘的一本书", rowText(a, 3));
        assertEquals("2016-03-01", ((TextView) list(a).getChildAt(0).findViewById(R.id.collection_date)).getText());
        // get(0) is the first broadcast, sent for the first page; it holds two MusicInfo items.
        Intent music = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("collection", music.getStringExtra("where"));
        assertEquals(2, ((ArrayList<MusicInfo>) music.getSerializableExtra("musicList")).size());
        // A single footer stays while another page may follow.
        assertEquals(1, list(a).getFooterViewsCount());

        // Scrolling to the last row makes the list ask for the next page.
        list(a).smoothScrollToPosition(list(a).getCount() - 1);
        waitFor(() -> {
            idle(50);
            return a.collections.size() == 25;
        });
        // Once all 25 items are in, the footer is gone.
        assertEquals(0, list(a).getFooterViewsCount());
        assertEquals("2019", a.collections.get(24).getInfos().getId());
    }

    @Test
    public void emptyListDisablesEditAndDropsFooter() throws Exception {
        // Nothing is favourited here, so the server's list is empty.
        CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        waitFor(() -> list(a).getFooterViewsCount() == 0);
        // The edit button is made unclickable when there is nothing to edit.
        assertFalse(a.getRightTextView().isClickable());
        assertEquals(0, a.collections.size());
    }

    @Test
    public void swipeRevealsDeleteWhichRemovesTheRow() throws Exception {
        fav("1001", "1002", "1003");
        CollectionActivity a = open(3);
        ShareEvents events = new ShareEvents();
        EventBus.getDefault().register(events);
        try {
            View row = list(a).getChildAt(1);
            float y = row.getTop() + row.getHeight() / 2f;
            float w = list(a).getWidth();
            long t = SystemClock.uptimeMillis();
            // Sends a swipe on row 1, right to left from 90% to 20% of the list width, over 150
            // ms.
            list(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
            list(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.6f, y, 0));
            list(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * 0.2f, y, 0));
            list(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
            // 500 ms lets the row's slide finish before its translation is read.
            idle(500);
            // The front layer has moved left past half the list width, which uncovers the delete
            // control on row 1.
            assertTrue(row.findViewById(R.id.front).getTranslationX() < -w / 2);
            // with a row open a tap opens nothing
            list(a).performItemClick(list(a).getChildAt(0), 0, 0);
            assertNull(shadowOf(a).getNextStartedActivity());

            row.findViewById(R.id.collection_remove).performClick();
            waitFor(() -> {
                idle(50);
                return a.collections.size() == 2;
            });
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
            // Row 1 holds 1002. Its delete posts a ShareEvent with that id and action -1.
            assertEquals("1002", events.got.get(0).getId());
            assertEquals(-1, events.got.get(0).getAction());
            idle(100);
            // After the removal, the row that was below moves up into position 1.
            assertEquals("诗: 佚名的语录", rowText(a, 1));
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this subscriber on
            // the shared default bus for later tests.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void editModeDeletesFromEveryRowAndSwitchesBack() throws Exception {
        fav("1001", "1002", "1003", "1006");
        CollectionActivity a = open(4);
        TextView edit = a.getRightTextView();
        edit.performClick();
        idle(500);
        assertEquals("取消", edit.getText().toString());
        // Only three children are checked, the number open guarantees to exist.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, list(a).getChildAt(i).findViewById(R.id.collection_cancel).getVisibility());
        }
        list(a).getChildAt(0).findViewById(R.id.collection_cancel).performClick();
        waitFor(() -> {
            idle(50);
            return a.collections.size() == 3;
        });
        idle(500);
        assertEquals("文: 旧书店", rowText(a, 0));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The latest broadcast holds the music items left after deleting row 0: one.
        assertEquals(1, ((ArrayList<MusicInfo>) sent.get(sent.size() - 1).getSerializableExtra("musicList")).size());
        // Edit mode stays on after a delete, so the new first row shows its delete control too.
        assertEquals(View.VISIBLE, list(a).getChildAt(0).findViewById(R.id.collection_cancel).getVisibility());

        edit.performClick();
        idle(500);
        // A second tap leaves edit mode and hides the delete controls.
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, list(a).getChildAt(0).findViewById(R.id.collection_cancel).getVisibility());
    }

    @Test
    public void tappedItemOpensAloneButNotInEditMode() throws Exception {
        fav("1003", "1001");
        CollectionActivity a = open(2);
        list(a).performItemClick(list(a).getChildAt(0), 0, 0);
        Intent single = shadowOf(a).getNextStartedActivity();
        assertEquals(HomePageSingleActivity.class.getName(), single.getComponent().getClassName());

        // The captured intent is passed to the new activity, so it gets the same extras as the tap
        // sent.
        ActivityController<HomePageSingleActivity> c = Robolectric.buildActivity(HomePageSingleActivity.class, single).setup();
        HomePageSingleActivity s = c.get();
        idle(100);
        // 8 is the like count in the feed data for the opened item, while the like and share bars
        // are hidden on this screen.
        assertEquals("8", ((TextView) s.findViewById(R.id.tv_like)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.ly_like).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ly_share).getVisibility());
        // a rotation keeps one page
        s = c.recreate().get();
        idle(100);
        // One child means the rebuild did not stack a second page on the restored one.
        assertEquals(1, ((ViewGroup) s.findViewById(R.id.homepage_single_fragment_rootview)).getChildCount());

        // Enters edit mode on the list, where tapping a row must start nothing.
        a.getRightTextView().performClick();
        list(a).performItemClick(list(a).getChildAt(1), 1, 1);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

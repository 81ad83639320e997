/*
 * Each test starts MainActivity on the server's feed, opens a card's share popup and taps a grid
 * entry by position. It then checks the card's share count, the toast, what ShareSDK last received
 * and the item as the server now reports it. The server's state is read back from its feed
 * endpoint, so forwards and favourites are checked on the server side as well as in the UI. The
 * last test instead points HostUtils at a local HttpServer that always refuses, and counts how
 * often a forward request is sent.
 */
package cc.raltanix.backtopast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import cc.raltanix.backtopast.network.HostUtils;
import cc.raltanix.backtopast.ui.main.MainActivity;
import cc.raltanix.backtopast.ui.main.fragment.HomePageEssayFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePageMusicFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePageTopicFragment;
import cc.raltanix.backtopast.view.sharepopwin.ShareVolleyTask;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/** Share menu of the home cards: platforms, share images, favourites, copy link. */
public class ShareTest extends AppTestBase {

    // menu entries: WeChat friends, WeChat moments, Weibo, QZone, (un)favourite, copy link
    private static final int WECHAT = 0, WEIBO = 2, FAVOURITE = 4, COPY = 5;

    /**
     * Set by startAt and used to reach ShareSDK's platforms and the clipboard.
     */
    private MainActivity main;

    /** Starts the home screen from the feed and turns to a page; the cards beside it exist too. */
    static MainActivity startMain(int page) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The essay card existing means the feed has been loaded into the pager.
        waitFor(() -> card(main, HomePageEssayFragment.class) != null);
        ((ViewPager) main.findViewById(R.id.homepage_fragment_viewpager)).setCurrentItem(page);
        // The page change is drained from the main looper before the card is used.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private <F extends Fragment> F startAt(Class<F> type, int page) throws Exception {
        main = startMain(page);
        return card(main, type);
    }

    /** Opens the card's share menu and taps an entry. */
    private void tapShare(Fragment card, int entry) {
        card.getView().findViewById(R.id.ly_share).performClick();
        // The first drain shows the popup; the grid is then taken from the latest popup the
        // application has shown.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.share_gridview);
        // The position doubles as the item id, and no child view is passed.
        grid.performItemClick(null, entry, entry);
        // The second drain runs the click handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView shareCount(Fragment card) {
        return (TextView) card.getView().findViewById(R.id.tv_share);
    }

    /** The item's infos in the stand-in server's feed answer. */
    private JsonElement serverItem(String field, String id) throws Exception {
        // The feed is fetched afresh on every call, so polling inside waitFor sees the server's
        // updates.
        InputStreamReader in = new InputStreamReader(new URL(server.getBaseUrl() + "/fei/index/index").openStream(), "UTF-8");
        for (JsonElement item : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("data")) {
            if (id.equals(item.getAsJsonObject().getAsJsonObject("infos").get("id").getAsString())) {
                return item.getAsJsonObject().getAsJsonObject("infos").get(field);
            }
        }
        // Null when no item has the given id.
        return null;
    }

    @Test
    public void shareToWeiboCompletesAndRecordsForward() throws Exception {
        HomePageMusicFragment card = startAt(HomePageMusicFragment.class, 0);
        final TextView count = shareCount(card);
        // Music item 1001 starts at 3 shares; a completed Weibo share raises the card to 4, and
        // the server's forward count follows.
        assertEquals("3", count.getText().toString());
        tapShare(card, WEIBO);
        waitFor(() -> "4".equals(count.getText().toString()));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "4".equals(serverItem("forward", "1001").getAsString()));
        Platform.ShareParams sent = ShareSDK.getPlatform(main, SinaWeibo.NAME).getLastShareParams();
        // The shared text carries the link to item 1001.
        assertTrue(sent.text.contains("id=1001"));
    }

    @Test
    public void articleAndTopicShareAJpegOfTheirShareImage() throws Exception {
        HomePageEssayFragment article = startAt(HomePageEssayFragment.class, 2);
        HomePageTopicFragment topic = card(main, HomePageTopicFragment.class);
        // Article and topic cards from the same MainActivity, each paired with the count expected
        // after one WeChat share.
        Object[][] cases = {{article, "6"}, {topic, "10"}};
        for (Object[] c : cases) {
            final TextView count = shareCount((Fragment) c[0]);
            final String expected = (String) c[1];
            tapShare((Fragment) c[0], WECHAT);
            waitFor(() -> expected.equals(count.getText().toString()));
            Platform.ShareParams sent = ShareSDK.getPlatform(main, Wechat.NAME).getLastShareParams();
            // Both share a picture rather than a link.
            assertEquals(Platform.SHARE_IMAGE, sent.shareType);
            FileInputStream jpeg = new FileInputStream(sent.imagePath);
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the file written is a JPEG.
            assertEquals(0xFF, jpeg.read());
            assertEquals(0xD8, jpeg.read());
            jpeg.close();
        }
    }

    @Test
    public void favouriteThenRemoveFavourite() throws Exception {
        HomePageEssayFragment card = startAt(HomePageEssayFragment.class, 0);
        final TextView count = shareCount(card);
        tapShare(card, FAVOURITE);
        // Favouriting item 1002 raises the count to 6 and sets is_fav on the server; removing it
        // drops the count to 5 and sets is_fav back to 0.
        waitFor(() -> "6".equals(count.getText().toString()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverItem("is_fav", "1002").getAsInt());
        assertEquals("6", serverItem("forward", "1002").getAsString());
        // the menu now offers removing the favourite
        tapShare(card, FAVOURITE);
        waitFor(() -> "5".equals(count.getText().toString()));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverItem("is_fav", "1002").getAsInt());
    }

    @Test
    public void copyLinkPutsTheLinkOnTheClipboardAndRecordsForward() throws Exception {
        HomePageEssayFragment card = startAt(HomePageEssayFragment.class, 0);
        tapShare(card, COPY);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text ends with the item's id, and the copy counts as a forward on the server.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("id=1002"));
        waitFor(() -> "6".equals(serverItem("forward", "1002").getAsString()));
        assertEquals("6", shareCount(card).getText().toString());
    }

    @Test
    public void forwardRefusedByServerIsTriedTwiceThenGivenUp() throws Exception {
        // a server that answers 401, which Volley retries as long as the request's policy allows
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final AtomicInteger tries = new AtomicInteger();
        // Every request is counted, then answered 401 with a two-byte body that matches the
        // declared length.
        refusing.createContext("/", x -> {
            tries.incrementAndGet();
            x.sendResponseHeaders(401, 2);
            x.getResponseBody().write("{}".getBytes());
            x.close();
        });
        refusing.start();
        // All app requests now go to the refusing server, which listens on a free port.
        HostUtils.setCustomHost("http://127.0.0.1:" + refusing.getAddress().getPort());
        ShareVolleyTask.forwardShare(this, "1001", "music", "SinaWeibo");
        waitFor(() -> tries.get() >= 2);
        // A pause after the second try gives a third one the chance to arrive before the count is
        // checked.
        Thread.sleep(500);
        refusing.stop(0);
        assertEquals(2, tries.get());
    }
}

/*
 * Tests the full-screen image viewers: ScanPhotoSingleActivity opened from a feed card or with a
 * "urlBig" extra, with its save, failure and reload paths; tapping a failed HchImageView to reload
 * it; and ScanPhotoActivity's position label and save. shown() is the shared check that an image
 * is loaded. Tests that need a failure stop the server and later start a new ApiServer on the same
 * port, so URLs built while it was down stay valid.
 */
package cc.raltanix.backtopast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cc.raltanix.backtopast.ui.main.MainActivity;
import cc.raltanix.backtopast.ui.main.ScanPhotoActivity;
import cc.raltanix.backtopast.ui.main.ScanPhotoSingleActivity;
import cc.raltanix.backtopast.utils.FileUtil;
import cc.raltanix.backtopast.utils.imageloader.HchImageHolder;
import cc.raltanix.backtopast.utils.imageloader.HchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import stubserver.ApiServer;
import uk.co.senab.photoview.PhotoView;

public class ImageViewerTest extends AppTestBase {

    private ScanPhotoSingleActivity openViewer(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanPhotoSingleActivity.class);
        intent.putExtra("urlBig", url);
        return Robolectric.buildActivity(ScanPhotoSingleActivity.class, intent).setup().get();
    }

    /**
     * A viewer counts as loaded only when the PhotoView has a drawable and the progress bar is
     * gone.
     */
    private static boolean shown(ScanPhotoSingleActivity viewer) {
        return ((PhotoView) viewer.findViewById(R.id.scan_photo_single_image)).getDrawable() != null
                && viewer.findViewById(R.id.scan_photo_single_progressbar).getVisibility() == View.GONE;
    }

    @Test
    public void tapOnLoadedCardImageOpensViewerWhichLoadsAndCloses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The card's image loads asynchronously; its image view's tag turns to "success" once
        // loaded, and to "failed" on error, as the tests below use.
        waitFor(() -> {
            HchImageView card = main.findViewById(R.id.himg_music_thumb);
            return card != null && card.getImageHolder() != null
                    && "success".equals(card.getImageHolder().imageView.getTag());
        });
        HchImageView card = main.findViewById(R.id.himg_music_thumb);
        // Tapping a loaded card image must start the viewer with the card's full-size URL.
        card.getImageHolder().imageView.performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanPhotoSingleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/img/music1.png", intent.getStringExtra("urlBig"));
        ScanPhotoSingleActivity viewer = Robolectric.buildActivity(ScanPhotoSingleActivity.class, intent).setup().get();
        waitFor(() -> shown(viewer));

        viewer.findViewById(R.id.scan_photo_single_img_cancel).performClick();
        assertTrue(viewer.isFinishing());
        // Closing finishes the viewer with the alpha_scale_out exit animation.
        assertEquals(R.anim.alpha_scale_out, shadowOf(viewer).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void saveWritesToImageFolderThenReportsExisting() throws Exception {
        ScanPhotoSingleActivity viewer = openViewer(server.getBaseUrl() + "/img/article1.png");
        waitFor(() -> shown(viewer));
        View save = viewer.findViewById(R.id.scan_photo_single_img_save);
        save.performClick();
        // Idling runs the posted work, so the toast for this save is already shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片已保存到 " + FileUtil.getImageDir(), ShadowToast.getTextOfLatestToast());
        // The second save of the same image finds the file and only reports that it exists.
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片已存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadRefusesSaveAndReloadLoadsAgain() throws Exception {
        // The port is kept so that the restarted server has the same base URL.
        int port = server.getPort();
        server.stop();
        // The URL is built after the stop, so the viewer's load fails and shows the reload button.
        ScanPhotoSingleActivity viewer = openViewer(server.getBaseUrl() + "/img/topic1.png");
        View reload = viewer.findViewById(R.id.scan_photo_single_reload);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        // With no image loaded, save must refuse with the failure toast.
        viewer.findViewById(R.id.scan_photo_single_img_save).performClick();
        assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());

        // The same feed file is served again, so reload can fetch the image.
        server = ApiServer.start(port, Paths.get("stubs/server/feed.tsv"));
        reload.performClick();
        waitFor(() -> shown(viewer));
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void failedCardImageReloadsOnTap() throws Exception {
        int port = server.getPort();
        server.stop();
        // A plain Activity hosts the view, so the card is tested on its own, outside the feed.
        HchImageView card = new HchImageView(Robolectric.buildActivity(Activity.class).setup().get());
        HchImageHolder holder = new HchImageHolder();
        holder.imageUrl = server.getBaseUrl() + "/img/ad1.png";
        holder.width = 300;
        holder.height = 200;
        // An empty click listener: the tap under test is the one that reloads after a failure.
        card.setImage(holder, null, (url, originalUrl) -> { });
        // reload() starts the first load, which fails because the server is down.
        card.reload();
        waitFor(() -> "failed".equals(holder.imageView.getTag()));

        server = ApiServer.start(port, Paths.get("stubs/server/feed.tsv"));
        // A tap on a failed image loads it again, now from the restarted server.
        holder.imageView.performClick();
        waitFor(() -> "success".equals(holder.imageView.getTag()));
    }

    @Test
    public void pagerShowsPositionOfTotal() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanPhotoActivity.class);
        intent.putExtra("urlList", new String[] {server.getBaseUrl() + "/img/music1.png",
                server.getBaseUrl() + "/img/music2.png", server.getBaseUrl() + "/img/ad1.png"});
        // Position is zero-based, so 1 of three URLs shows "2/3".
        intent.putExtra("position", 1);
        ScanPhotoActivity pager = Robolectric.buildActivity(ScanPhotoActivity.class, intent).setup().get();
        TextView label = pager.findViewById(R.id.image_big_guide);
        assertEquals("2/3", label.getText().toString());

        ((ViewPager) pager.findViewById(R.id.image_big_pager)).setCurrentItem(2);
        assertEquals("3/3", label.getText().toString());
        // Save works on the page now shown, the third image.
        pager.findViewById(R.id.image_big_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片已保存到 " + FileUtil.getImageDir(), ShadowToast.getTextOfLatestToast());
    }
}

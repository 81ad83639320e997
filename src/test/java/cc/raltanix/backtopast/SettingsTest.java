/*
 * Drives SettingAppActivity and the screens it opens: night mode, the music switch, text size,
 * measuring and clearing the cache, the version check with its APK download, the feedback, rating
 * and about rows, the hidden developer mode and a custom server address. Each test builds a fresh
 * activity with Robolectric, clicks views by id and moves the main looper on through idle or
 * waitFor. It then checks preferences, dialogs, toasts, popups, broadcasts and started intents.
 * The dialog helpers always look at the most recent alert, so a new dialog is told from an old one
 * by comparing the objects. Tests that touch external storage mark it mounted first.
 */
package cc.raltanix.backtopast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.raltanix.backtopast.models.CheckVersionReturn;
import cc.raltanix.backtopast.network.HostUtils;
import cc.raltanix.backtopast.network.com.application.ApplicationCom;
import cc.raltanix.backtopast.ui.setting.CommonWebView;
import cc.raltanix.backtopast.ui.setting.SettingAppActivity;
import cc.raltanix.backtopast.ui.setting.SettingDebugActivity;
import cc.raltanix.backtopast.ui.setting.SettingSelectActivity;
import cc.raltanix.backtopast.utils.FileUtil;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;
import cc.raltanix.backtopast.utils.preference.Settings;
import cc.raltanix.backtopast.utils.upgrade.UpdateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.ApiServer;

public class SettingsTest extends AppTestBase {

    private static SettingAppActivity settings() {
        return Robolectric.buildActivity(SettingAppActivity.class).setup().get();
    }

    /**
     * Null until an alert has been shown in the current test, which the developer-mode and
     * empty-address checks rely on.
     */
    private static AlertDialog lastAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static PopupWindow popup() {
        // Asked of the application's shadow, so it finds a popup from any activity; callers poll
        // it because the version popup opens only after the server answers.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses YES / OK on the latest dialog; the dialog hands the click on through the main looper. */
    private static void confirm() {
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * Measures, then taps the cache row until the app offers to clear and confirms: the screen binds
     * its views twice, so two measurements run and the row reacts once the one it keeps has finished.
     */
    private static SettingAppActivity measureAndClear(final String measured) throws Exception {
        final SettingAppActivity a = settings();
        idle(100);
        waitFor(() -> measured.equals(text(a, R.id.setting_app_clear_cache_text)));
        // Remembered so the loop can tell a newly opened dialog from one shown earlier; a tap made
        // before the kept measurement is done leaves the latest alert unchanged.
        final AlertDialog before = lastAlert();
        waitFor(() -> {
            // The tap is repeated on every check rather than made once, so early taps that the row
            // ignores are simply retried.
            a.findViewById(R.id.setting_app_clear_cache).performClick();
            return lastAlert() != before;
        });
        confirm();
        return a;
    }

    @Test
    public void nightModeStoredAndThemeRebuilt() {
        SettingAppActivity a = settings();
        View oldToggle = a.findViewById(R.id.setting_app_toogleview_readmode);
        // One tap switches to night mode; afterwards the stored read mode, NightModeUtils and the
        // activity's theme resource must all agree.
        oldToggle.performClick();
        assertEquals(202, SharePreferenceUtil.getReadMode(a));
        assertTrue(NightModeUtils.getInstance().isNightMode());
        assertEquals(R.style.NightMode, (int) shadowOf(a).callGetThemeResId());
        // rebuilt views, the snapshot on top, then the new content fades in
        assertTrue(a.findViewById(R.id.setting_app_toogleview_readmode) != oldToggle);
        assertEquals(View.VISIBLE, a.findViewById(R.id.base_container_alpha).getVisibility());
        // Ten milliseconds of main-looper time is enough for the overlay to be hidden again.
        idle(10);
        assertEquals(View.GONE, a.findViewById(R.id.base_container_alpha).getVisibility());
        assertTrue(a.findViewById(R.id.fragment_titlebar_root_layout).getAnimation() != null);
    }

    @Test
    public void musicSwitchStoredAndToldToPlayer() {
        SettingAppActivity a = settings();
        a.findViewById(R.id.setting_app_toogleview_music).performClick();
        assertFalse(SharePreferenceUtil.isMusicControl(a));
        // Index 0 assumes this toggle sends the first broadcast of the test.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("cc.raltanix.backtopast.ACTION_CANCEL_NOTIFICAITON", sent.getAction());
    }

    @Test
    public void textSizeChosenAndShown() {
        ActivityController<SettingAppActivity> c = Robolectric.buildActivity(SettingAppActivity.class).setup();
        c.get().findViewById(R.id.setting_app_textsize).performClick();
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(SettingSelectActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("EXTRA_PARAM2", 0));

        SettingSelectActivity select = Robolectric.buildActivity(SettingSelectActivity.class, open).setup().get();
        // Choosing the second item stores 103 and sets RESULT_OK on the select screen.
        select.findViewById(R.id.setting_select_item_two).performClick();
        assertEquals(103, SharePreferenceUtil.getTextSize(select));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // Pausing and resuming the settings screen is what makes it show the stored size here; no
        // result is delivered back to it.
        c.pause().resume();
        assertEquals("大", text(c.get(), R.id.setting_app_textsize_text));
        // The finished select screen is clicked again rather than rebuilt; the first item must
        // switch the label back on the next resume.
        select.findViewById(R.id.setting_select_item_one).performClick();
        c.pause().resume();
        assertEquals("小", text(c.get(), R.id.setting_app_textsize_text));
    }

    @Test
    public void cacheMeasuredAndCleared() throws Exception {
        // External storage is marked mounted before the cache directory is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The directory is emptied first so the measured total counts only the files written
        // below.
        for (File old : new File(FileUtil.getCacheDir()).listFiles()) {
            old.delete(); // images other tests' screens loaded
        }
        // Two 1024-byte files, one of them in a subdirectory, make 2048 bytes shown as 2K, which
        // holds only if measuring walks into subdirectories.
        Files.write(Paths.get(FileUtil.getCacheDir(), "a.img"), new byte[1024]);
        Files.createDirectories(Paths.get(FileUtil.getCacheDir(), "d"));
        Files.write(Paths.get(FileUtil.getCacheDir(), "d", "b.img"), new byte[1024]);
        final SettingAppActivity a = measureAndClear("2K");
        waitFor(() -> "0 MB".equals(text(a, R.id.setting_app_clear_cache_text)));
        // The cache directory itself stays, but the nested directory is removed along with the
        // files.
        assertEquals(0, new File(FileUtil.getCacheDir()).listFiles().length);

        // over 50 MB: cleared under a progress dialog
        try (RandomAccessFile f = new RandomAccessFile(new File(FileUtil.getCacheDir(), "big.img"), "rw")) {
            // setLength grows the file to 60 MB without writing its content, which crosses the 50
            // MB mark that the label warns about.
            f.setLength(60L * 1024 * 1024);
        }
        final SettingAppActivity b = measureAndClear("超过50MB,建议清除");
        // Taken right after confirming; past that mark the clear runs behind a ProgressDialog that
        // is dismissed when it is done.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> "0 MB".equals(text(b, R.id.setting_app_clear_cache_text)) && !progress.isShowing());
    }

    @Test
    public void newerVersionOfferedAndDownloadInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingAppActivity a = settings();
        // the device sees the download signed like the installed app
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        // The same signature array is given to the installed package and to the archive at the
        // download path, so the two match when the app compares them.
        Signature[] sig = {new Signature("0102")};
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures = sig;
        PackageInfo archive = new PackageInfo();
        archive.signatures = sig;
        shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        a.findViewById(R.id.setting_app_check_version).performClick();
        // The popup offering the newer version appears only once the server's answer is back.
        waitFor(() -> popup() != null);
        PopupWindow popup = popup();
        popup.getContentView().findViewById(R.id.checkversion_sure).performClick();
        assertTrue(UpdateManager.isDownloading);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent install = shadowOf(a).getNextStartedActivity();
        // The install intent is ACTION_VIEW with the APK MIME type on the downloaded file's path.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // Compared with the server's file on disk, so a partial download fails here.
        assertEquals(Files.size(Paths.get("stubs/server/media/update.apk")), apk.length());
        assertFalse(popup.isShowing());
        assertFalse(UpdateManager.isDownloading);
    }

    @Test
    public void versionIgnoredNewestErrorAndBusy() throws Exception {
        SettingAppActivity a = settings();
        a.findViewById(R.id.setting_app_check_version).performClick();
        waitFor(() -> popup() != null);
        // Ignoring stores the offered version code, 2, and the current time in seconds; the check
        // allows 60 s of slack.
        popup().getContentView().findViewById(R.id.checkversion_ignore).performClick();
        assertFalse(popup().isShowing());
        assertEquals(2, SharePreferenceUtil.getVersionIgnoreCode(a));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - SharePreferenceUtil.getVersionIgnoreTime(a)) < 60);

        // Making the installed version code 2, equal to the offer, should make the next check
        // report that the app is up to date.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 2;
        a.findViewById(R.id.setting_app_check_version).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // The flag is static, so it is reset in finally or later tests would see a download
        // running; the busy toast is expected at once, without waiting.
        UpdateManager.isDownloading = true;
        try {
            a.findViewById(R.id.setting_app_check_version).performClick();
            assertEquals("新版本正在下载中", ShadowToast.getTextOfLatestToast());
        } finally {
            UpdateManager.isDownloading = false;
        }

        // Stopping the server last leaves the earlier checks unaffected; the next check then fails
        // to connect.
        server.stop();
        a.findViewById(R.id.setting_app_check_version).performClick();
        waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackRateAndAboutOpen() {
        SettingAppActivity a = settings();
        a.findViewById(R.id.setting_app_feedback).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), web.getComponent().getClassName());
        // Only the prefix is compared; the query goes on with more parameters, such as the net
        // value that PushTest checks.
        assertTrue(web.getStringExtra("Url").startsWith("http://www.vendor.example/feedback?platform=Android&version=1.0&"));

        a.findViewById(R.id.setting_app_rankme).performClick();
        assertEquals("market://details?id=cc.raltanix.backtopast", shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.setting_app_matchbox).performClick();
        // The about dialog's message is the version name with a V in front.
        assertEquals("V1.0", shadowOf(lastAlert()).getMessage().toString());
    }

    @Test
    public void elevenTitleTapsAndPasswordTurnDeveloperModeOn() {
        SettingAppActivity a = settings();
        assertEquals(View.GONE, a.findViewById(R.id.setting_app_devopen).getVisibility());
        // Ten taps on the title open nothing; the eleventh opens a password prompt.
        for (int i = 0; i < 10; i++) {
            a.getTitleView().performClick();
        }
        assertNull(lastAlert());
        a.getTitleView().performClick();
        ((EditText) shadowOf(lastAlert()).getView()).setText("matchboxdev");
        confirm();
        confirm();
        assertTrue(Settings.isDeveloperMode());

        View devRow = a.findViewById(R.id.setting_app_devopen);
        assertEquals(View.VISIBLE, devRow.getVisibility());
        devRow.performClick();
        assertEquals(SettingDebugActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customServerStoredAndUsedByNextRequest() throws Exception {
        SettingDebugActivity d = Robolectric.buildActivity(SettingDebugActivity.class).setup().get();
        assertTrue(text(d, R.id.tv_server).contains(server.getBaseUrl()));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_info).getVisibility());

        // an empty address is refused
        d.findViewById(R.id.btn_server_userdefine).performClick();
        idle(0);
        assertEquals("自定义地址不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(lastAlert());

        ApiServer old = server;
        // Port 0 lets the system pick a free port; the new server is stored in the field before
        // the old one stops.
        server = ApiServer.start(0, Paths.get("stubs/server/feed.tsv"));
        old.stop();
        ((EditText) d.findViewById(R.id.et_url)).setText(server.getBaseUrl());
        d.findViewById(R.id.btn_server_userdefine).performClick();
        confirm();
        // -1 is the host type stored for a custom address, and HostUtils then returns that
        // address.
        assertEquals(-1, Settings.getHostType());
        assertEquals(server.getBaseUrl(), HostUtils.getHost());

        final AtomicReference<CheckVersionReturn> answer = new AtomicReference<CheckVersionReturn>();
        // A real request through ApplicationCom that reaches the new server shows that the next
        // request uses the stored host.
        ApplicationCom.checkVersion(this, r -> answer.set((CheckVersionReturn) r), null);
        waitFor(() -> answer.get() != null);
        assertTrue(answer.get().isSuccess());
    }
}

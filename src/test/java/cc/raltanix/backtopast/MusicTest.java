/*
 * Tests MusicPlayerService as the feed cards, favourites, notification, broadcasts and phone calls
 * drive it. Before each test a receiver counts ACTION_PLAY_CHANGE broadcasts into changes, the
 * service is started and MainActivity is opened with the first music card. act() runs a command
 * and waits for that counter to rise, so it returns only once the service has answered.
 * ShadowMediaPlayer plays silence.mp3 info, so playback moves with the looper clock. The service's
 * state is static (playerHelper, wakeUpPending, listSource), so after each test its worker thread
 * is ended and its player released, or state would leak into the next test.
 */
package cc.raltanix.backtopast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.raltanix.backtopast.services.music.MusicPlayerService;
import cc.raltanix.backtopast.ui.collection.CollectionActivity;
import cc.raltanix.backtopast.ui.collection.HomePageSingleActivity;
import cc.raltanix.backtopast.ui.main.MainActivity;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;
import cc.raltanix.backtopast.view.LoadingTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.time.Duration;

public class MusicTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicPlayerService> service;
    private MainActivity main;
    private View playButton;
    /**
     * Raised by the receiver on each play change; act and the error test compare it with a value
     * taken earlier.
     */
    private int changes;
    /**
     * One MediaInfo object shared by both tracks, so an error scheduled on it hits every track
     * played.
     */
    private ShadowMediaPlayer.MediaInfo silence = new ShadowMediaPlayer.MediaInfo(10000, 50);

    @Before
    public void startPlayer() throws Exception {
        // Both music items of the feed play the server's silence.mp3: 10 s long, prepared after 50 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "/media/silence.mp3"), silence);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes++;
            }
        }, new IntentFilter("cc.raltanix.backtopast.ACTION_PLAY_CHANGE"));
        // Flags 0 and start id 1; the second-start test sends id 2 to the same service.
        service = Robolectric.buildService(MusicPlayerService.class).create().startCommand(0, 1);
        // The home feed hands its music list to the service; its first page is the first music card.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The play button exists only once the feed has loaded and the music card is built.
        waitFor(() -> main.findViewById(R.id.btn_play) != null);
        playButton = main.findViewById(R.id.btn_play);
    }

    @After
    public void stopPlayer() throws Exception {
        // Some tests already destroyed the service, so it is only destroyed again while running.
        if (MusicPlayerService.isServiceRunning()) {
            service.destroy();
        }
        // The service's state is static: end its worker thread and drop its player for the next test.
        MusicPlayerService.wakeUpPending = false;
        synchronized (service.get()) {
            service.get().notifyAll();
        }
        // Joins, for up to 2 s each, every thread now inside MusicPlayerService.run.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(MusicPlayerService.class.getName()) && e.getMethodName().equals("run")) {
                    t.join(2000);
                }
            }
        }
        // Releasing and clearing the static player makes the next test's service start from no
        // player.
        if (MusicPlayerService.playerHelper != null) {
            MusicPlayerService.playerHelper.release();
            MusicPlayerService.playerHelper = null;
        }
    }

    /** Runs the command, waits (clock held) until the service has acted on it, then runs the clock 1 s. */
    private void act(Runnable command) throws Exception {
        // The count is taken before the command, so any play change it causes is seen.
        int before = changes;
        command.run();
        waitFor(() -> changes > before);
        // Then one second of clock runs, enough for the 50 ms preparation and some playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
    }

    private boolean advancing() {
        // True only if 500 ms of clock moves the position on, that is while really playing.
        int position = MusicPlayerService.playerHelper.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return MusicPlayerService.playerHelper.getCurrentPosition() > position;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The notification's view as the status bar shows it. */
    private View notificationView() {
        // Notification id 1; applying its RemoteViews into a new frame gives a real view whose
        // texts can be read and whose buttons can be clicked.
        return notifications().getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    private String notifiedTrack() {
        View v = notificationView();
        // Returns track name and singer joined by a slash.
        return ((TextView) v.findViewById(R.id.notification_musicplayer_name_music)).getText() + "/"
                + ((TextView) v.findViewById(R.id.notification_musicplayer_name_songer)).getText();
    }

    @Test
    public void cardPlaysItsTrack() throws Exception {
        act(playButton::performClick);
        assertTrue(MusicPlayerService.isPlaying());
        assertTrue(MusicPlayerService.isCurrentMusic("1001"));
        assertTrue(advancing());
        assertEquals("晚风/林间乐队", notifiedTrack());
        notificationView().findViewById(R.id.notification_musicplayer_info).performClick();
        // Tapping the notification's info area opens the current track's item, id 1001.
        assertEquals("1001", shadowOf(app).getNextStartedActivity().getStringExtra("id"));
        ProgressBar progress = (ProgressBar) main.findViewById(R.id.proBar_music);
        // The card's progress bar moves as the track plays.
        waitFor(() -> progress.getProgress() > 0);
    }

    @Test
    public void playerTakesItsCommandsAndListsOnlyFromTheApp() {
        int players = 0;
        // Exactly one receiver takes ACTION_PLAY_ITEM, and it requires senders to hold the
        // MUSIC_PLAYER permission.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction("cc.raltanix.backtopast.ACTION_PLAY_ITEM")) {
                assertEquals("cc.raltanix.backtopast.permission.MUSIC_PLAYER", w.broadcastPermission);
                players++;
            }
        }
        assertEquals(1, players);
    }

    @Test
    public void favouriteOpenedAlonePlaysFromTheFavourites() throws Exception {
        // Item 1006 is made a favourite on the server first, so the favourites list has an entry
        // to open.
        new URL(server.getBaseUrl() + "/fei/fav/do?content_id=1006").openStream().close();
        CollectionActivity favourites = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView list = (ListView) favourites.findViewById(R.id.collections_listview);
        waitFor(() -> list.getCount() > 0 && list.getItemAtPosition(0) != null);
        // A null view, position 0 and id 0 stand for a tap on the first row.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(favourites).getNextStartedActivity();
        HomePageSingleActivity single = Robolectric.buildActivity(HomePageSingleActivity.class, opened).setup().get();
        act(single.findViewById(R.id.btn_play)::performClick);
        // Playing from the opened favourite must take the list from the favourites, with 1006 as
        // current.
        assertEquals("collection", MusicPlayerService.listSource);
        assertTrue(MusicPlayerService.isCurrentMusic("1006"));
        assertTrue(MusicPlayerService.isPlaying());
    }

    @Test
    public void cardButtonPausesThenResumes() throws Exception {
        act(playButton::performClick);
        // A second click pauses: the button's tag is 3 while paused and 1 while playing, and the
        // notification's button shows the play icon.
        act(playButton::performClick);
        assertTrue(MusicPlayerService.isPaused());
        assertFalse(advancing());
        assertEquals(3, playButton.getTag());
        ImageView notified = (ImageView) notificationView().findViewById(R.id.notification_musicplayer_play);
        assertEquals(R.drawable.music_control_playbtn, shadowOf(notified.getDrawable()).getCreatedFromResId());
        act(playButton::performClick);
        assertTrue(MusicPlayerService.isPlaying());
        assertTrue(advancing());
        assertEquals(1, playButton.getTag());
    }

    @Test
    public void secondStartLeavesTheButtonPausing() throws Exception {
        // A second start command must not reset the player, so the card still toggles into pause.
        service.startCommand(0, 2);
        act(playButton::performClick);
        act(playButton::performClick);
        assertTrue(MusicPlayerService.isPaused());
    }

    @Test
    public void stopWhilePausedReleasesThePlayer() throws Exception {
        act(playButton::performClick);
        act(playButton::performClick);
        // Destroying the service while paused must release the player, leaving the static field
        // null.
        service.destroy();
        assertNull(MusicPlayerService.playerHelper);
    }

    @Test
    public void notificationNextAndPreviousWrap() throws Exception {
        act(playButton::performClick);
        // With two music tracks, next from 1001 goes to 1006, next again wraps to 1001, and
        // previous from 1001 wraps back to 1006.
        act(() -> notificationView().findViewById(R.id.notification_musicplayer_next).performClick());
        assertTrue(MusicPlayerService.isCurrentMusic("1006"));
        assertEquals("远方/山谷合唱团", notifiedTrack());
        act(() -> send("cc.raltanix.backtopast.ACTION_PLAY_NEXT"));
        assertTrue(MusicPlayerService.isCurrentMusic("1001"));
        act(() -> notificationView().findViewById(R.id.notification_musicplayer_pre).performClick());
        assertTrue(MusicPlayerService.isCurrentMusic("1006"));
        assertTrue(MusicPlayerService.isPlaying());
    }

    @Test
    public void completionPlaysTheNext() throws Exception {
        act(playButton::performClick);
        // Ten seconds of clock is the track's full length, so completion moves play on to 1006.
        act(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)));
        assertTrue(MusicPlayerService.isCurrentMusic("1006"));
        assertTrue(MusicPlayerService.isPlaying());
    }

    @Test
    public void playbackErrorGoesOnToTheNextTwiceAtMost() throws Exception {
        // Every track now fails 500 ms into playback.
        silence.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        final int first = changes;
        act(playButton::performClick); // 1001 fails at 0.5 s: on to 1006
        // Two changes: starting 1001, then moving to 1006 after its error during act's one second.
        waitFor(() -> changes == first + 2);
        assertTrue(MusicPlayerService.isCurrentMusic("1006"));
        // One more second, and 1006 fails too, which moves back to 1001 for the third change.
        idle(1000); // 1006 fails too: back to 1001
        waitFor(() -> changes == first + 3);
        // Twenty steps of 150 ms give 3 s of clock, with 20 ms real sleeps so the service's thread
        // can act; 1001 fails again, yet the count must stay at three.
        for (int i = 0; i < 20; i++) { // 1001 fails again: no third retry within 3 s
            idle(150);
            Thread.sleep(20);
        }
        assertEquals(first + 3, changes);
        assertTrue(MusicPlayerService.isCurrentMusic("1001"));
    }

    private void phone(int state) {
        // The new call state is set before the broadcast, so the receiver reads it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingPausesAndIdleResumes() throws Exception {
        act(playButton::performClick);
        act(() -> phone(TelephonyManager.CALL_STATE_RINGING));
        assertTrue(MusicPlayerService.isPaused());
        assertFalse(advancing());
        act(() -> phone(TelephonyManager.CALL_STATE_IDLE));
        assertTrue(MusicPlayerService.isPlaying());
        assertTrue(advancing());
        // A call leaves alone what the user paused.
        act(playButton::performClick);
        phone(TelephonyManager.CALL_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(MusicPlayerService.isPaused());
    }

    @Test
    public void notificationSettingOffRemovesIt() throws Exception {
        act(playButton::performClick);
        // With the setting off, the cancel broadcast removes the notification, and the next track
        // must not post it again.
        SharePreferenceUtil.setMusicControl(app, false);
        send("cc.raltanix.backtopast.ACTION_CANCEL_NOTIFICAITON");
        act(() -> send("cc.raltanix.backtopast.ACTION_PLAY_NEXT"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void backWhilePlayingOffersBackgroundOrExit() throws Exception {
        act(playButton::performClick);
        // While playing, back is consumed and opens a dialog; the positive button leaves the
        // service running and the activity open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(main.isFinishing());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The negative button stops the service, and the activity is finishing after another 100
        // ms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MusicPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(main.isFinishing());
    }

    @Test
    public void closedScreenStopsTheCardsLoadingText() throws Exception {
        // A separate controller, so this screen can be taken through pause, stop and destroy.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> screen.get().findViewById(R.id.tv_loading) != null);
        LoadingTextView loading = screen.get().findViewById(R.id.tv_loading);
        loading.start(); // as the player does while the track is buffering
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The text is taken after destroy; 700 ms of real time and an idle must leave it
        // unchanged, so the loading animation stopped with the screen.
        CharSequence shown = loading.getText();
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, loading.getText());
    }
}

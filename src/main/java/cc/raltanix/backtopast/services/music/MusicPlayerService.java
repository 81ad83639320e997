/*
 * Plays a shared home-page or collection track list in the background and shows the current track
 * in an ongoing notification with previous, play/pause and next buttons. Broadcast receivers and
 * media callbacks turn requests into a numeric state on the shared PlayerHelper, through
 * sendCommand or cycleState, and wake a worker thread. run() polls that state, calls playAt,
 * playNext, playPrevious or playCurrent, and posts progress ticks to uiHandler. The lists,
 * listSource, currentPosition and playerHelper are static, so other classes can query playback
 * through the static methods, while lock guards list access and player teardown. A list must
 * arrive through ACTION_PLAY_ITEM before ACTION_PLAY_POSITION can start anything.
 */
package cc.raltanix.backtopast.services.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.HomePageDataBean.ItemData.Info;
import cc.raltanix.backtopast.models.PersonCollectionListDataReturn.PersonColletionListData;
import cc.raltanix.backtopast.ui.collection.HomePageSingleActivity;
import cc.raltanix.backtopast.ui.main.HomePageActivity;
import cc.raltanix.backtopast.utils.AppVersionUtils;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.view.LoadingTextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayerService extends Service implements Runnable {

	/**
	 * onStartCommand sets up the receivers and the worker only while this is false, and run()
	 * exits once onDestroy clears it.
	 */
	public static Boolean running = false;
	/**
	 * True means the worker parks in awaitSignal after its next sleep; wakeWorker clears it and
	 * notifies. It starts true, so a fresh worker idles until the first command.
	 */
	public static Boolean wakeUpPending = true;
	/**
	 * Set by playAt and cleared on start and destroy, so isPlaying() reports false until a track
	 * has been started through playAt, even if a helper exists.
	 */
	public static Boolean playStarted = false;
	public static PlayerHelper playerHelper = null;

	/**
	 * Static so that getCurrentMusic and the static queries work without the service instance.
	 * updateMusicList refills these lists in place under lock.
	 */
	public static List<MusicInfo> homePageMusics;
	public static List<MusicInfo> collectionMusics;

	private PlayerReceiver playerReceiver;
	private PhoneStateReceiver phoneStateReceiver;

	private PendingIntent previousIntent;
	private PendingIntent playIntent;
	private PendingIntent nextIntent;

	private Notification notification;
	private RemoteViews notificationView;
	private NotificationManager notificationManager;

	/**
	 * Serves only as a monitor for list access, the progress tick and player teardown. The
	 * service's own monitor (this) is separate and is used by wakeWorker and awaitSignal.
	 */
	private Object lock = new int[0];

	/**
	 * Index into the list named by listSource; -1 means nothing is selected, and getCurrentMusic
	 * treats that as no current track.
	 */
	public static int currentPosition = -1;

	/**
	 * "homepage" or "collection" selects the list; null or any other value makes lookups return
	 * null and hasMusicList return false.
	 */
	public static String listSource = null;

	private boolean transparentTheme = true;

	/**
	 * Views a screen supplies to show loading and progress. notifyPlayChanged clears both whenever
	 * a track starts or playback toggles.
	 */
	private static LoadingTextView loadingView;
	private static ProgressBar progressBar;

	/**
	 * Created on the thread that constructs the service, so its messages run there and may touch
	 * the views. Only code 1 is handled; any other code does nothing.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				synchronized (lock) {

					if (playerHelper == null) {
						break;
					}

					int position = playerHelper.getCurrentPosition();
					int duration = playerHelper.getDuration();
					// A zero duration is skipped before the division. A zero position is skipped
					// too, so the bar does not move before playback has advanced.
					if (position == 0 || duration == 0) {
						break;
					}

					if (!playerHelper.isBuffering(position)) {

						if (loadingView != null) {
							loadingView.stop();
						}

						if (progressBar != null) {

							// Scales the position into the bar's range: position 30000, max 100
							// and duration 120000 give 3000000 / 120000 = 25.
							long x = position * progressBar.getMax();
							long progress = x / duration;
							progressBar.setProgress((int) progress);

						}

					} else {
						if (loadingView != null) {
							loadingView.start();
						}
					}

				}
				break;
			}
		}
	};

	public static void setProgressBar(ProgressBar view) {
		progressBar = view;
	}

	public static void setLoadingView(LoadingTextView view) {
		loadingView = view;
	}

	/**
	 * errorOccurred is set by errorListener and cleared when playAt starts a track.
	 * errorRetryCount limits how often a failed track advances to the next one, and only
	 * ACTION_PLAY_POSITION resets it.
	 */
	private boolean errorOccurred = false;
	private int errorRetryCount = 0;

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer arg0) {

			// After an error, completion still advances, but only twice: counts 0 and 1 are bumped
			// to 1 and 2 and continue, and at 2 the chain stops, so a list of broken URIs is not
			// looped through forever.
			if (errorOccurred) {
				if (errorRetryCount >= 2) {
					return;
				} else {
					++errorRetryCount;
				}
			}
			// play next
			sendCommand(6);

		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer arg0, int arg1, int arg2) {

			// Only records the error; the completion listener decides whether to advance.
			errorOccurred = true;

			return false;
		}
	};

	public static boolean isServiceRunning() {
		return running;
	}

	/**
	 * Compares the given id with the track at currentPosition. Returns false when no track is
	 * current or when either id is empty.
	 */
	public static boolean isCurrentMusic(String id) {
		MusicInfo musicInfo = getCurrentMusic();
		if (musicInfo == null) {
			return false;
		} else {
			return musicInfo.checkMusicIdSame(id);
		}
	}

	public static boolean isPlaying() {
		// Requires playStarted as well as the helper's own flag, so a helper created by a command
		// that never reached playAt does not count as playing.
		return playStarted && playerHelper != null && playerHelper.isPlaying();
	}

	public static boolean isLoading() {
		return playerHelper != null && playerHelper.isPreparing();
	}

	public static boolean isPaused() {
		return playerHelper != null && playerHelper.isPaused();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; control arrives through onStartCommand and broadcasts.
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();

	}

	@SuppressWarnings("deprecation")
	private void registerReceivers() {

		// All three use request code 0 but different actions, so they are distinct PendingIntents.
		// They are wired to the notification buttons and come back to playerReceiver.
		previousIntent = PendingIntent.getBroadcast(this, 0, new Intent("cc.raltanix.backtopast.ACTION_PLAY_PREVIOUS"), 0);
		nextIntent = PendingIntent.getBroadcast(this, 0, new Intent("cc.raltanix.backtopast.ACTION_PLAY_NEXT"), 0);
		playIntent = PendingIntent.getBroadcast(this, 0, new Intent("cc.raltanix.backtopast.ACTION_PLAY_BUTTON"), 0);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cc.raltanix.backtopast.ACTION_PLAY_ITEM");
		intentFilter.addAction("cc.raltanix.backtopast.ACTION_PLAY_POSITION");
		intentFilter.addAction("cc.raltanix.backtopast.ACTION_PLAY_BUTTON");
		intentFilter.addAction("cc.raltanix.backtopast.ACTION_PLAY_PREVIOUS");
		intentFilter.addAction("cc.raltanix.backtopast.ACTION_PLAY_NEXT");
		intentFilter.addAction("cc.raltanix.backtopast.ACTION_CANCEL_NOTIFICAITON");
		intentFilter.addAction("cc.raltanix.backtopast.ACTION_CANCEL_NOTIFICAITON");
		intentFilter.addAction("ACTION_RECORD_START");
		intentFilter.addAction("ACTION_RECORD_COMPLETE");

		playerReceiver = new PlayerReceiver();

		// The permission argument limits delivery to senders that hold it. The phone and audio
		// receiver below has no permission because those broadcasts come from the system.
		registerReceiver(playerReceiver, intentFilter, "cc.raltanix.backtopast.permission.MUSIC_PLAYER", null);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		intentFilter2.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter2.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		intentFilter2.addAction(AudioManager.ACTION_HEADSET_PLUG);

		phoneStateReceiver = new PhoneStateReceiver();

		registerReceiver(phoneStateReceiver, intentFilter2);

	}

	@Override
	public void onDestroy() {

		// running is cleared before the worker is woken, so a parked run() loop falls out of its
		// while test instead of waiting again.
		running = false;
		wakeWorker();

		unregisterReceiver(playerReceiver);
		unregisterReceiver(phoneStateReceiver);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);

		if (playerHelper != null) {
			// Done under lock so a progress tick in uiHandler never reads a released helper.
			// Nulling it lets the next start create a new one through initPlayer.
			synchronized (lock) {
				playerHelper.stop();
				playerHelper.release();
				playerHelper = null;
			}
		}

		playStarted = false;

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Repeated starts while running only fall through to super, so receivers and the worker
		// thread are created once per service lifetime.
		if (!running) {
			this.registerReceivers();
			playStarted = false;
			running = true;
			wakeUpPending = true;
			// Read once per start; it picks the layout and icon set for every later notification
			// update.
			transparentTheme = AppVersionUtils.useTransparentNotification();

			new Thread(MusicPlayerService.this).start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void run() {

		// Each pass sleeps 100 plus another 100 for every action taken. For example, a command
		// handled while a track is playing gives 300. After the sleep, the loop parks if
		// wakeUpPending is set.
		while (running) {

			int continueDelay = 100;

			long actionDelay = 0;

			// A NullPointerException anywhere in this block, such as playerHelper being nulled by
			// onDestroy between checks, is swallowed, and the loop goes on to its sleep.
			try {

				if (playerHelper != null) {

					// The state is dispatched once per enabled flag, and the flag is cleared right
					// after, so the same state is not acted on again on the next pass.
					if (playerHelper.getEnabled()) {

						switch (playerHelper.getState()) {
						case 1:
							MusicPlayerService.this.playAt(currentPosition);
							break;
						case 6:
							MusicPlayerService.this.playNext();
							break;
						case 5:
							MusicPlayerService.this.playPrevious();
							break;
						case 2:
						case 3:
							MusicPlayerService.this.playCurrent();

							// Only state 2 parks the worker afterwards. State 3 leaves
							// wakeUpPending as it was, so the loop keeps polling and sending
							// progress ticks.
							if (playerHelper.getState() == 2) {
								wakeUpPending = true;
							}
							break;
						}

						playerHelper.setEnabled(false);
						actionDelay += 100;

					}

					if (playerHelper.isPlaying()) {

						uiHandler.sendEmptyMessage(1);
						actionDelay += 100;

					} else if (playerHelper.isPreparing()) {

						uiHandler.sendEmptyMessage(2);
						actionDelay += 100;

					}
				}

			} catch (NullPointerException ex) {
			}

			try {
				Thread.sleep(continueDelay + actionDelay);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			// Parks on the service monitor until wakeWorker notifies. A command that arrived
			// earlier has already cleared the flag, so its wake-up is not lost.
			if (wakeUpPending) {
				awaitSignal();
			}

		}

	}

	/**
	 * Builds a fresh RemoteViews and Notification and posts them under id 1. It is skipped when
	 * the music-control preference is off or there is no track. It reads playerHelper for the
	 * button icon; its callers, playAt and playCurrent, run with the helper set.
	 */
	private void updateNotification(MusicInfo musicInfo) {

		if (!SharePreferenceUtil.isMusicControl(this.getApplicationContext())) {
			return;
		}

		if (musicInfo == null || !musicInfo.checkIllegal()) {

			return;
		}

		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

		notificationView = new RemoteViews(getPackageName(), transparentTheme ? R.layout.notification_musicplayer_transparent
				: R.layout.notification_musicplayer);

		notificationView.setTextViewText(R.id.notification_musicplayer_name_songer, musicInfo.getSongerName());
		notificationView.setTextViewText(R.id.notification_musicplayer_name_music, musicInfo.getMusicName());

		// Up to GINGERBREAD_MR1 the three control buttons are hidden, leaving only the text and
		// the thumbnail.
		if (AppVersionUtils.getSdkVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1) {

			notificationView.setViewVisibility(R.id.notification_musicplayer_play, View.GONE);
			notificationView.setViewVisibility(R.id.notification_musicplayer_pre, View.GONE);
			notificationView.setViewVisibility(R.id.notification_musicplayer_next, View.GONE);

		} else {

			if (!playerHelper.isPlaying() && !playerHelper.isPreparing()) {
				notificationView.setImageViewResource(R.id.notification_musicplayer_play,
						transparentTheme ? R.drawable.music_control_playbtn : R.drawable.music_control_playbtn_white);
			} else {
				notificationView.setImageViewResource(R.id.notification_musicplayer_play,
						transparentTheme ? R.drawable.music_control_stopbtn : R.drawable.music_control_stopbtn_white);
			}

			notificationView.setOnClickPendingIntent(R.id.notification_musicplayer_pre, previousIntent);
			notificationView.setOnClickPendingIntent(R.id.notification_musicplayer_play, playIntent);
			notificationView.setOnClickPendingIntent(R.id.notification_musicplayer_next, nextIntent);
		}

		PendingIntent contentIntent = buildContentIntent();

		notificationView.setOnClickPendingIntent(R.id.notification_musicplayer_thumb, contentIntent);

		notificationView.setOnClickPendingIntent(R.id.notification_musicplayer_info, contentIntent);

		// loadThumb blocks while the image loads; this path runs on the worker thread through
		// playAt and playCurrent.
		notificationView.setImageViewBitmap(R.id.notification_musicplayer_thumb, loadThumb(musicInfo.getMusicThumb()));

		notification = new Notification();
		notification.contentView = notificationView;
		// The ongoing and no-clear flags keep the notification until cancelNotification or
		// onDestroy removes id 1. Tapping the body fires a bare new-task intent, while taps on the
		// thumbnail and info area use buildContentIntent.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		notification.icon = R.mipmap.ic_launcher;
		notification.iconLevel = R.mipmap.ic_launcher;
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
		notificationManager.notify(1, notification);

	}

	/**
	 * Copies into the existing static list instead of replacing it, so code holding the list sees
	 * the new contents. A null list or an unknown source leaves both lists untouched.
	 */
	private void updateMusicList(String listSource, List<MusicInfo> musics) {

		synchronized (lock) {
			if (musics != null) {
				if (listSource.equals("homepage")) {
					if (homePageMusics == null) {
						homePageMusics = new ArrayList<MusicInfo>();
					} else {
						homePageMusics.clear();
					}
					for (MusicInfo musicInfo : musics) {
						homePageMusics.add(musicInfo);
					}
				} else if (listSource.equals("collection")) {
					if (collectionMusics == null) {
						collectionMusics = new ArrayList<MusicInfo>();
					} else {
						collectionMusics.clear();
					}
					for (MusicInfo musicInfo : musics) {
						collectionMusics.add(musicInfo);
					}
				}

			}
		}

	}

	/**
	 * Reuses notificationView and notification, updating the text, button state, click targets and
	 * thumbnail, then reposts id 1. It falls back to updateNotification when no view exists yet.
	 */
	private void refreshNotification(MusicInfo musicInfo) {

		if (!SharePreferenceUtil.isMusicControl(this.getApplicationContext())) {
			return;
		}

		if (notificationView == null) {
			updateNotification(musicInfo);
		} else {

			notificationView.setTextViewText(R.id.notification_musicplayer_name_songer, musicInfo.getSongerName());
			notificationView.setTextViewText(R.id.notification_musicplayer_name_music, musicInfo.getMusicName());

			if (AppVersionUtils.getSdkVersion() <= Build.VERSION_CODES.GINGERBREAD) {

				notificationView.setViewVisibility(R.id.notification_musicplayer_play, View.GONE);
				notificationView.setViewVisibility(R.id.notification_musicplayer_pre, View.GONE);
				notificationView.setViewVisibility(R.id.notification_musicplayer_next, View.GONE);

			} else {

				if (!playerHelper.isPlaying() && !playerHelper.isPreparing()) {
					notificationView.setImageViewResource(R.id.notification_musicplayer_play,
							transparentTheme ? R.drawable.music_control_playbtn : R.drawable.music_control_playbtn_white);
				} else {
					notificationView.setImageViewResource(R.id.notification_musicplayer_play,
							transparentTheme ? R.drawable.music_control_stopbtn : R.drawable.music_control_stopbtn_white);
				}

				notificationView.setOnClickPendingIntent(R.id.notification_musicplayer_pre, previousIntent);
				notificationView.setOnClickPendingIntent(R.id.notification_musicplayer_play, playIntent);
				notificationView.setOnClickPendingIntent(R.id.notification_musicplayer_next, nextIntent);

			}

			PendingIntent contentIntent = buildContentIntent();

			notificationView.setOnClickPendingIntent(R.id.notification_musicplayer_thumb, contentIntent);

			notificationView.setOnClickPendingIntent(R.id.notification_musicplayer_info, contentIntent);

			notificationView.setImageViewBitmap(R.id.notification_musicplayer_thumb, loadThumb(musicInfo.getMusicThumb()));

			notificationManager.notify(1, notification);
		}

	}

	/**
	 * Loads the image as a 65 dp square. On a failed load it uses the launcher icon instead; if
	 * loading that icon throws OutOfMemoryError, the result is null.
	 */
	private Bitmap loadThumb(String imageUri) {

		int size = (int) StringUtil.dpToPx(this.getApplicationContext(), 65);

		Bitmap thumb = ImageLoader.getInstance().loadImageSync(imageUri, new ImageSize(size, size));

		if (thumb == null) {

			Drawable thumbDrawable = null;

			try {
				thumbDrawable = this.getApplicationContext().getResources().getDrawable(R.mipmap.ic_launcher);
			} catch (OutOfMemoryError oom) {

			}

			if (thumbDrawable != null) {
				thumb = ((BitmapDrawable) thumbDrawable).getBitmap();
			}

		}

		return thumb;
	}

	/**
	 * Only swaps the play/stop icon on the existing view and reposts. playCurrent calls it only
	 * after checking that notificationView and notification exist.
	 */
	private void updatePlayButton() {

		if (SharePreferenceUtil.isMusicControl(this.getApplicationContext())) {

			if (!playerHelper.isPlaying() && !playerHelper.isPreparing()) {
				notificationView.setImageViewResource(R.id.notification_musicplayer_play,
						transparentTheme ? R.drawable.music_control_playbtn : R.drawable.music_control_playbtn_white);
			} else {
				notificationView.setImageViewResource(R.id.notification_musicplayer_play,
						transparentTheme ? R.drawable.music_control_stopbtn : R.drawable.music_control_stopbtn_white);
			}

			notificationManager.notify(1, notification);

		}

	}

	/**
	 * True only for a known listSource whose list is non-null and non-empty. It guards the
	 * wrap-around in playPrevious and playNext, where an empty list would give size - 1 = -1.
	 */
	private boolean hasMusicList() {

		if (listSource != null) {
			if (listSource.equals("homepage")) {
				if (homePageMusics == null || homePageMusics.size() == 0) {
					return false;
				}
			} else if (listSource.equals("collection")) {
				if (collectionMusics == null || collectionMusics.size() == 0) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * The target depends on listSource: the home page activity gets the track id, and the
	 * collection screen gets a full record from buildPageData. FLAG_CANCEL_CURRENT with request
	 * code 0 replaces the previous intent, so the taps point at the current track.
	 */
	private PendingIntent buildContentIntent() {

		MusicInfo item = getMusicAt(MusicPlayerService.currentPosition);

		Intent item_new = null;

		if (item != null && !TextUtils.isEmpty(item.getId())) {

			if (MusicPlayerService.listSource != null && MusicPlayerService.listSource.equals("homepage")) {
				item_new = new Intent(this, HomePageActivity.class);

				item_new.setAction(Intent.ACTION_MAIN);

				item_new.addCategory(Intent.CATEGORY_LAUNCHER);
				item_new.putExtra("isStartForClickThumb", true);
				item_new.putExtra("id", item.getId());
				item_new.putExtra("type", "music");
				item_new.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			} else if (MusicPlayerService.listSource != null && MusicPlayerService.listSource.equals("collection")) {

				item_new = new Intent(this, HomePageSingleActivity.class);
				item_new.putExtra("isStartForClickThumb", true);
				item_new.putExtra("homePageData", buildPageData(item));
				item_new.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			}

		}

		return PendingIntent.getActivity(this, 0, item_new, PendingIntent.FLAG_CANCEL_CURRENT);

	}

	/**
	 * Rebuilds the collection record from MusicInfo and carries currentPosition as the list index
	 * alongside the track fields.
	 */
	private PersonColletionListData buildPageData(MusicInfo item) {

		PersonColletionListData p = new PersonColletionListData();

		p.setMusicListIndex(MusicPlayerService.currentPosition);

		p.setType("music");
		p.setTypename("歌");

		Info info = new Info();

		info.setId(item.getId());
		info.setTitle(item.getMusicName());
		info.setThumb(item.getMusicThumb());
		info.setMp3(item.getMusicUri());
		info.setAuthor(item.getSongerName());
		info.setHeight(item.getHeight());
		info.setWidth(item.getWidth());
		info.setDate(item.getDate());

		p.setInfos(info);

		return p;
	}

	private void cancelNotification() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		notificationManager.cancel(1);
	}

	/**
	 * Bounds-checked lookup under lock. Any out-of-range index, such as -1 or the list size, gives
	 * null, which makes playAt and playCurrent do nothing.
	 */
	private MusicInfo getMusicAt(int position) {

		MusicInfo musicInfo = null;

		synchronized (lock) {

			if (listSource != null) {
				if (listSource.equals("homepage")) {
					if (homePageMusics != null && (position > -1 && position < homePageMusics.size())) {
						musicInfo = homePageMusics.get(position);
					}
				} else if (listSource.equals("collection")) {
					if (collectionMusics != null && (position > -1 && position < collectionMusics.size())) {
						musicInfo = collectionMusics.get(position);
					}
				}
			}
		}

		return musicInfo;
	}

	/**
	 * Static and lock-free so the static query methods can use it without the instance. It checks
	 * only for -1 and the upper bound.
	 */
	private static MusicInfo getCurrentMusic() {
		MusicInfo musicInfo = null;
		if (currentPosition != -1 && listSource != null) {
			if (listSource.equals("homepage")) {
				if (homePageMusics != null && currentPosition < homePageMusics.size()) {
					musicInfo = homePageMusics.get(currentPosition);
				}
			} else if (listSource.equals("collection")) {
				if (collectionMusics != null && currentPosition < collectionMusics.size()) {
					musicInfo = collectionMusics.get(currentPosition);
				}
			}
		}
		return musicInfo;
	}

	/**
	 * Wakes the worker first, makes sure a helper with the listeners exists, then hands the action
	 * code to switchState for run() to dispatch.
	 */
	private void sendCommand(int action) {

		wakeWorker();
		initPlayer();
		playerHelper.switchState(action);

	}

	/**
	 * Synchronized on the service itself, pairing with awaitSignal. It notifies only when the
	 * worker was told to park, and clears the flag so a later awaitSignal returns at once.
	 */
	private synchronized void wakeWorker() {
		if (wakeUpPending) {
			wakeUpPending = false;
			notify();
		}
	}

	private synchronized void awaitSignal() {
		try {
			if (wakeUpPending) {
				wait();
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the helper once and attaches the completion and error listeners. Every command path
	 * goes through here except the play button, which needs an existing helper.
	 */
	private void initPlayer() {

		if (playerHelper == null) {

			playerHelper = new PlayerHelper();
			playerHelper.setCompletionListener(completionListener);
			playerHelper.setErrorListener(errorListener);

		}

	}

	/**
	 * Clears errorOccurred before starting, so a normal end of this track advances without using a
	 * retry.
	 */
	private void playAt(int position) {

		MusicInfo musicInfo = getMusicAt(position);

		if (musicInfo != null) {

			playStarted = true;
			errorOccurred = false;
			playerHelper.play(getApplicationContext(), musicInfo.getMusicUri(), position);
			if (notificationView != null && notification != null) {
				refreshNotification(musicInfo);
			} else {
				updateNotification(musicInfo);
			}
			this.notifyPlayChanged();
		}
	}

	/**
	 * Toggles play and pause on the current track. When a notification already exists, only its
	 * button icon is updated.
	 */
	private void playCurrent() {

		MusicInfo musicInfo = getMusicAt(currentPosition);

		if (musicInfo != null) {
			playerHelper.togglePlayPause();
			if (notificationView != null && notification != null) {
				updatePlayButton();
			} else {
				updateNotification(musicInfo);
			}
			this.notifyPlayChanged();
		}
	}

	private void playPrevious() {

		synchronized (lock) {

			if (hasMusicList()) {

				// Wraps around: at 0 in a list of 5 it moves to 4; otherwise it steps back one.
				if (currentPosition == 0) {
					currentPosition = getListSize() - 1;
				} else {
					--currentPosition;
				}
				playAt(currentPosition);
			}
		}

	}

	private void playNext() {

		synchronized (lock) {

			if (hasMusicList()) {
				// Wraps around: at 4 in a list of 5 it goes to 0. Holding lock across playAt works
				// because Java monitors are reentrant, and getMusicAt takes the same lock.
				if (currentPosition == (getListSize() - 1)) {
					currentPosition = 0;
				} else {
					++currentPosition;
				}
				playAt(currentPosition);
			}
		}

	}

	/**
	 * Size of the list named by listSource, or 0 for an unknown or null source. Callers check
	 * hasMusicList first, so the list is non-null here.
	 */
	private int getListSize() {

		if (listSource != null) {
			if (listSource.equals("homepage")) {

				return homePageMusics.size();

			} else if (listSource.equals("collection")) {

				return collectionMusics.size();

			}
		}

		return 0;
	}

	/**
	 * Handles the app's own playback broadcasts, which arrive through the permission-guarded
	 * filter.
	 */
	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equalsIgnoreCase("cc.raltanix.backtopast.ACTION_PLAY_POSITION")) {

				initPlayer();

				int position = intent.getIntExtra("position", -1);

				// A missing position extra gives -1 and is ignored. listSource switches to the
				// sender's list and the retry count resets before command 1, so the list for that
				// source must already have arrived through ACTION_PLAY_ITEM.
				if (position != -1) {
					listSource = intent.getStringExtra("where");
					currentPosition = position;
					errorRetryCount = 0;
					// play the selected position
					MusicPlayerService.this.sendCommand(1);
				}
			} else if (action.equalsIgnoreCase("cc.raltanix.backtopast.ACTION_PLAY_ITEM")) {

				String from = intent.getStringExtra("where");

				if (from != null) {

					// The cast is unchecked. A missing extra gives null, which updateMusicList
					// ignores.
					List<MusicInfo> musics = (List<MusicInfo>) intent.getSerializableExtra("musicList");

					updateMusicList(from, musics);
				}

			} else if (action.equalsIgnoreCase("cc.raltanix.backtopast.ACTION_PLAY_BUTTON")) {

				wakeWorker();

				// Unlike the other commands, this does not create a helper, so it has no effect
				// before a helper exists.
				if (playerHelper != null) {
					playerHelper.cycleState();
				}

			} else if (action.equalsIgnoreCase("cc.raltanix.backtopast.ACTION_PLAY_PREVIOUS")) {

				// play previous
				MusicPlayerService.this.sendCommand(5);
			} else if (action.equalsIgnoreCase("cc.raltanix.backtopast.ACTION_PLAY_NEXT")) {

				// play next
				MusicPlayerService.this.sendCommand(6);
			} else if (action.equalsIgnoreCase("cc.raltanix.backtopast.ACTION_CANCEL_NOTIFICAITON")) {
				MusicPlayerService.this.cancelNotification();
			} else if (action.equalsIgnoreCase("cc.raltanix.backtopast.ACTION_CANCEL_NOTIFICAITON")) {
				MusicPlayerService.this.handleCancelAction();
			} else if (action.equalsIgnoreCase("ACTION_RECORD_START")) {
				MusicPlayerService.this.pausePlayback();
			} else if (action.equalsIgnoreCase("ACTION_RECORD_COMPLETE")) {
				MusicPlayerService.this.resumePlayback();
			}

		}

	}

	private void handleCancelAction() {

	}

	/**
	 * Acts only when something is playing or loading, and records pausedByCall so that
	 * resumePlayback restarts only what this method paused.
	 */
	private void pausePlayback() {

		if (isPlaying() || isLoading()) {
			pausedByCall = true;
			wakeWorker();
			initPlayer();
			playerHelper.cycleState();
		}

	}

	private void resumePlayback() {

		// Resumes only if the helper is paused and this service paused it. A track the user paused
		// stays paused when a call ends or a headset is plugged in.
		if (isPaused() && pausedByCall) {
			pausedByCall = false;
			wakeWorker();
			initPlayer();
			playerHelper.cycleState();
		}

	}

	public boolean pausedByCall = false;

	/**
	 * Maps system call and audio events to pause or resume. An outgoing call, ringing, and audio
	 * becoming noisy all pause; the idle call state and a headset plugged in (state 1) resume.
	 */
	public class PhoneStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

				MusicPlayerService.this.pausePlayback();

			} else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

				TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				switch (tmgr.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:

					MusicPlayerService.this.pausePlayback();

					break;

				case TelephonyManager.CALL_STATE_IDLE:

					MusicPlayerService.this.resumePlayback();

					break;
				}

			}

			else if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {

				switch (intent.getIntExtra("state", -1)) {

				case 1:

					MusicPlayerService.this.resumePlayback();

					break;

				}
			}

			else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

				MusicPlayerService.this.pausePlayback();

			} else if (action.equalsIgnoreCase("ACTION_RECORD_START")) {

				MusicPlayerService.this.pausePlayback();

			} else if (action.equalsIgnoreCase("ACTION_RECORD_COMPLETE")) {
				MusicPlayerService.this.resumePlayback();
			}

		}
	}

	/**
	 * Drops the progress and loading views so stale screens stop receiving ticks, then broadcasts
	 * ACTION_PLAY_CHANGE so listeners can refresh.
	 */
	private void notifyPlayChanged() {
		MusicPlayerService.setLoadingView(null);
		MusicPlayerService.setProgressBar(null);
		sendBroadcast(new Intent("cc.raltanix.backtopast.ACTION_PLAY_CHANGE"));
	}

}

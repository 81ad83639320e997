/*
 * Drives one android MediaPlayer held in a static field, so every PlayerHelper instance shares the
 * same player, and keeps an int state code next to it. play() resets the player, sets the encoded
 * URL and prepares it asynchronously, and the prepared callback then starts playback. pause,
 * resume and stop change the state code, and any IllegalStateException moves it to 10. release()
 * frees the player and clears the field, and only the constructor creates a new one.
 */
package cc.raltanix.backtopast.services.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlayerHelper {

	/**
	 * Static, so release() through one instance frees it for all of them. getCurrentPosition and
	 * getDuration return 0 while it is null.
	 */
	private static MediaPlayer mediaPlayer = null;
	private int trackId;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;
	private int lastRequest = 0, sameRequestCount = 0;
	private int lastPosition = -1;
	// state codes: 1 playing, 2 paused, 4 stopped, 7 preparing, 10 error
	private int state = 0;
	private Boolean enabled = false;

	public PlayerHelper() {
		super();
		getPlayer();
	}

	private Uri toUri(String in) {
		String out = in;
		try {
			out = URLEncoder.encode(in, "utf-8");
			out = out.replaceAll("\\+", "%20");
			out = out.replaceAll("%3A", ":");
			out = out.replaceAll("%2F", "/");
			out = out.replaceAll("%3F", "?");
			out = out.replaceAll("%3D", "=");
			out = out.replaceAll("%26", "&");
			out = out.replaceAll("%25", "%");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return Uri.parse(out);
	}

	private static MediaPlayer getPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	private void startPlayback() {
		try {
			mediaPlayer.start();
			setState(1);
		} catch (IllegalStateException e) {
			setErrorState();
		}
	}

	private void setErrorState() {
		setState(10);
	}

	public void pause() {
		try {
			mediaPlayer.pause();
			setState(2);
		} catch (IllegalStateException e) {
			setErrorState();
		}
	}

	public void switchState(int state) {
		setState(state);
		setEnabled(true);
	}

	@SuppressWarnings("deprecation")
	public void play(Context context, String url, int trackId) {
		try {
			this.trackId = trackId;
			// Set before any call that can throw, so a failure below leaves state 10 rather than
			// the previous code.
			setState(7);
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(context, toUri(url));
			mediaPlayer.prepareAsync();
			if (completionListener != null) {
				mediaPlayer.setOnCompletionListener(completionListener);
			}
			if (errorListener != null) {
				mediaPlayer.setOnErrorListener(errorListener);
			}
			// Playback starts only from this callback, once asynchronous preparation has finished.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					startPlayback();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			setErrorState();
		} catch (SecurityException e) {
			e.printStackTrace();
			setErrorState();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			setErrorState();
		} catch (IOException e) {
			e.printStackTrace();
			setErrorState();
		}
	}

	public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setErrorListener(MediaPlayer.OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public void resume() {
		try {
			mediaPlayer.start();
			setState(1);
		} catch (IllegalStateException e) {
			setErrorState();
		}
	}

	/**
	 * Returns true from the fourth consecutive call with the same id onward. With 5 after another
	 * id, the calls give false (count reset to 0), false (1), false (2), then true for as long as
	 * 5 keeps coming. Because lastRequest starts at 0, a first call with 0 already counts as a
	 * repeat.
	 */
	public boolean checkRepeat(int trackId) {
		boolean isItTheSame = false;
		if (trackId == lastRequest) {
			if (sameRequestCount == 2)
				isItTheSame = true;
			else
				sameRequestCount++;
		} else {
			sameRequestCount = 0;
			lastRequest = trackId;
		}
		return isItTheSame;
	}

	public void stop() {
		try {
			mediaPlayer.stop();
			setState(4);
		} catch (IllegalStateException e) {
			setErrorState();
		}
	}

	public void setState(int state) {
		this.state = state;
	}

	public void togglePlayPause() {
		if (this.getState() == 2) {
			this.pause();
		} else if (this.getState() == 3) {
			this.resume();
		}
	}

	/**
	 * Steps the stored code 1→2→3, 7→4 and 4→1 without touching the player, and marks the helper
	 * enabled. Any other code, such as 10, is left as it is.
	 */
	public void cycleState() {
		if (this.getState() == 1) {
			this.switchState(2);
		} else if (this.getState() == 2) {
			this.switchState(3);
		} else if (this.getState() == 7) {
			this.switchState(4);
		} else if (this.getState() == 4) {
			this.switchState(1);
		}
	}

	public void release() {
		try {
			// If release() throws, the exception is dropped and the field keeps the old player.
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (IllegalStateException e) {

		}
	}

	public int getCurrentPosition() {
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
	}

	public Boolean isPlaying() {
		Boolean result = false;
		try {
			// The state check runs first, so the player is queried only when the code is 1. An
			// IllegalStateException from the player records state 10 and returns false.
			result = (this.getState() == 1) && mediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			setErrorState();
		}
		return result;
	}

	public Boolean isPaused() {
		return this.getState() == 2;
	}

	public Boolean isPreparing() {
		return this.getState() == 7;
	}

	/**
	 * True while playing when the position has not moved since the previous call.
	 */
	public boolean isBuffering(int position) {
		boolean buffering = position == lastPosition;
		lastPosition = position;
		return buffering;
	}

	public int getState() {
		return state;
	}

	public Boolean getEnabled() {
		return enabled;
	}
}

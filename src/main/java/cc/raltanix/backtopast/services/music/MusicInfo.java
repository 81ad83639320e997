/*
 * Holds one track's metadata as plain strings so a list of them can travel as a Serializable
 * intent extra. The player service reads the URI to play it, shows the name, singer and thumbnail
 * in its notification, and compares ids to tell whether a given track is the current one.
 */
package cc.raltanix.backtopast.services.music;

import android.text.TextUtils;

import java.io.Serializable;

public class MusicInfo implements Serializable {

	private String id;
	private String musicName;
	private String musicUri;
	private String musicThumb;
	private String songerName;
	private String height;
	private String width;
	private String date;
	
	public boolean checkIllegal() {
		return true;
	}
	
	/**
	 * Returns false when either id is null or empty, so two tracks that both lack an id never
	 * count as the same. Otherwise it compares the strings exactly, so "12" and "012" differ.
	 */
	public boolean checkMusicIdSame(String id) {
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(this.id)) {
			return false;
		} else {
			return id.equals(this.id);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicUri() {
		return musicUri;
	}

	public void setMusicUri(String musicUri) {
		this.musicUri = musicUri;
	}

	public String getMusicThumb() {
		return musicThumb;
	}

	public void setMusicThumb(String musicThumb) {
		this.musicThumb = musicThumb;
	}

	public String getSongerName() {
		return songerName;
	}

	public void setSongerName(String songerName) {
		this.songerName = songerName;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}

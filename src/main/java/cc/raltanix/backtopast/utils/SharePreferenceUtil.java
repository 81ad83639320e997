/*
 * Typed getters and setters over one SharedPreferences file, opened by name on every call, so a
 * value written by a setter is what the matching getter returns next in the same process. Defaults
 * live in the getters, so a key that was never written reads as that default. "jpush_registerid"
 * has only a setter here and "version_code_login" only a getter.
 */
package cc.raltanix.backtopast.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * All settings live in one private file, "raltanix_back". Every setter uses commit(), which
 * writes synchronously and blocks the calling thread.
 */
public class SharePreferenceUtil {

    /**
     * Passed to getSharedPreferences with MODE_PRIVATE, so the file is private to this app.
     */
    private static final String ACCOUNT = "raltanix_back";

    public static int getTextSize(Context con) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        // Returns 101 when never set, which is the value SettingSelectActivity stores for its
        // first row.
        return sp.getInt("setting_textsize", 101);
    }

    public static void setTextSize(Context con, int size) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Any int is accepted; SettingSelectActivity writes 101 or 103.
        editor.putInt("setting_textsize", size);
        editor.commit();
    }

    /**
     * 根据时间豁免版本
     */
    public static void setVersionIgnoreTime(Context con, long time) {
        // Stored as a long. getVersionIgnoreTime reads 0 until this is called.
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong("version_ignore_time", time);
        editor.commit();
    }

    public static void setMipushRegisterId(Context con, String mipushRegisterId) {
        // Passing null to putString removes the key, after which getMipushRegisterId returns "".
        SharedPreferences sp = con.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("mipush_registerid", mipushRegisterId);
        editor.commit();
    }

    public static void setMusicControl(Context con, boolean music) {
        // The getter defaults to true, so this reads as on until false is written.
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("setting_music_control", music);
        editor.commit();
    }

    public static int getReadMode(Context con) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        // Returns 201 when never set. NightModeUtils treats any value other than 202 as day mode.
        return sp.getInt("setting_readmode", 201);
    }

    public static void setReadMode(Context con, int mode) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Writing 202 makes isNightModeSaved true at once. NightModeUtils' in-memory mode changes
        // only through loadMode or setMode.
        editor.putInt("setting_readmode", mode);
        editor.commit();
    }

    public static void setJpushRegisterId(Context con, String regId) {
        SharedPreferences setting = con.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
        Editor settingEdit = setting.edit();
        settingEdit.putString("jpush_registerid", regId);
        settingEdit.commit();
    }

    /**
     * getVersionCodeUpdate reads 1 until this is called.
     */
    public static void setVersionCodeUpdate(Context con, int versionCode) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("version_code_update", versionCode);
        editor.commit();
    }

    public static void setAppLaunchAd(Context con, String str) {
        // A null str removes the key, and getAppLaunchAd then returns "".
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("app_launch_ad", str);
        editor.commit();
    }

    public static boolean isMusicControl(Context con) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        return sp.getBoolean("setting_music_control", true);
    }

    public static String getMipushRegisterId(Context con) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        return sp.getString("mipush_registerid", "");
    }

    public static void setVersionIgnoreCode(Context con, int version) {
        // getVersionIgnoreCode reads 1 until this is called.
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("version_ignore_code", version);
        editor.commit();
    }

    public static void setLastUpdateDate(Context con, String lastUpdateDate) {
        // Stored as plain text; no date parsing happens here.
        SharedPreferences sp = con.getSharedPreferences(ACCOUNT,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("last_update_date", lastUpdateDate);
        editor.commit();
    }

    public static int getVersionCodeUpdate(Context con) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT,
                Context.MODE_PRIVATE);
        return sp.getInt("version_code_update", 1);
    }

    public static int getVersionIgnoreCode(Context con) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        return sp.getInt("version_ignore_code", 1);
    }

    public static long getVersionIgnoreTime(Context con) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        return sp.getLong("version_ignore_time", 0);
    }

    public static String getAppLaunchAd(Context con) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT, Context.MODE_PRIVATE);
        return sp.getString("app_launch_ad", "");
    }

    public static int getVersionCodeLogin(Context con) {
        SharedPreferences sp = con.getSharedPreferences(ACCOUNT,
                Context.MODE_PRIVATE);
        // No setter in this class writes this key, so it returns 1 unless that key has been stored
        // in this file elsewhere.
        return sp.getInt("version_code_login", 1);
    }

    public static String getLastUpdateDate(Context con) {
        SharedPreferences sp = con.getSharedPreferences(
                ACCOUNT,
                Context.MODE_PRIVATE);
        // Returns an empty string rather than null when unset.
        return sp.getString("last_update_date", "");
    }

}

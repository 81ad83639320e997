/*
 * Stores and reads a few app-wide flags in the application's default SharedPreferences, reached
 * through CFApplication.appContext. Each setter opens its own editor and commits synchronously.
 * The getters fall back to host type 100 and to developer mode off when nothing was saved.
 */
package cc.raltanix.backtopast.utils.preference;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cc.raltanix.backtopast.CFApplication;

/**
 * @Description: 设置工具类
 */
public class Settings {

	/**
	 * Returns a new editor on every call, so a change must be committed on the same editor it was
	 * made on.
	 */
	public static SharedPreferences.Editor getEditor() {
		return PreferenceManager.getDefaultSharedPreferences(CFApplication.appContext)
				.edit();
	}

	public static void setHostType(int type) {
		getEditor().putInt("SERVER_ENVIRONMENT_HOST_TYPE", type).commit();
	}

	public static void setHostUserDef(String def) {
		getEditor().putString("SERVER_ENVIRONMENT_HOST_USERDEF", def).commit();
	}

	public static void setDeveloperMode(boolean mode) {
		getEditor().putBoolean("IS_DEVELOPEMODE", mode).commit();
	}

	public static SharedPreferences getPreferences() {
		return PreferenceManager
				.getDefaultSharedPreferences(CFApplication.appContext);
	}

	public static boolean isDeveloperMode() {
		return getPreferences().getBoolean("IS_DEVELOPEMODE", false);
	}

	public static int getHostType() {
		return getPreferences().getInt("SERVER_ENVIRONMENT_HOST_TYPE", 100);
	}
}

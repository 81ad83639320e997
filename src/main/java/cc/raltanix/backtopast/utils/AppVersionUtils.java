/*
 * Answers device questions from android.os.Build: which push service to use, and which
 * notification layout suits the system version.
 */
package cc.raltanix.backtopast.utils;

import android.os.Build;

public class AppVersionUtils {

	/**
	 * MiPush on Xiaomi devices, JPush on all others.
	 */
	public static boolean useMiPush() {
		// The manufacturer match ignores case.
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * From Android 5.0 notifications have a light background, so the transparent layout with the
	 * dark buttons is used.
	 */
	public static boolean useTransparentNotification() {
		// LOLLIPOP is API level 21, so level 21 and above return true.
		return getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}

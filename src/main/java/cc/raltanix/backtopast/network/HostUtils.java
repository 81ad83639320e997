/*
 * Picks the server root from the host type stored in Settings and derives the API endpoint from
 * it. Every call reads Settings again, so a changed type or custom address applies to the next
 * request.
 */
package cc.raltanix.backtopast.network;

import cc.raltanix.backtopast.utils.preference.Settings;

/**
 * Server address by the stored server type: 100 normal, 101 test, -1 the custom address
 * (for example "http://127.0.0.1:8080", no trailing slash).
 */
public class HostUtils {

	private static final String NORMAL_HOST = "http://api.vendor.example";
	private static final String TEST_HOST = "http://test.api.vendor.example";

	/**
	 * The current server root, e.g. "http://127.0.0.1:8080".
	 */
	public static String getHost() {
		switch (Settings.getHostType()) {
		case -1:
			// A custom type with no stored address falls back to the normal host.
			return Settings.getPreferences().getString("SERVER_ENVIRONMENT_HOST_USERDEF", NORMAL_HOST);
		case 101:
			return TEST_HOST;
		default:
			return NORMAL_HOST;
		}
	}

	/**
	 * kind 1: the api.php endpoint of the "ac=..." forms; kind 2: the root that the /fei/... paths follow.
	 */
	public static String getHost(int kind) {
		// Example: with a custom root stored, kind 1 gives that root plus /api.php, and any kind
		// other than 1 gives the root alone.
		return kind == 1 ? getHost() + "/api.php" : getHost();
	}

	public static String getApiUrl() {
		return getHost(1);
	}

	public static String getApiHost() {
		return getHost(1);
	}

	public static void setServerType(int type) {
		Settings.setHostType(type);
	}

	public static void setCustomHost(String host) {
		Settings.setHostUserDef(host);
	}
}

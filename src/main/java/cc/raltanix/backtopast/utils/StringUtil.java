/*
 * Static helpers that test strings for blankness, parse integers, convert dp to pixels, read this
 * package's version name and code, and build a device identifier. getUniqueId prefers the
 * telephony device id. It switches to a serial-plus-Android-id string when that id is empty, one
 * character long, or one character repeated.
 */
package cc.raltanix.backtopast.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public abstract class StringUtil {

    private static long lastTimestamp = 0;

    public static boolean isBlank(String value) {
        // Whitespace-only text counts as blank, unlike TextUtils.isEmpty.
        return (value == null || value.trim().length() == 0);
    }

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The +0.5 makes a later cast to int round to nearest. At density 1.5, 3 dp gives 5.0 and
        // 5 dp gives 8.0, which cast to 5 and 8 rather than 4 and 7.
        return metrics.density * dp + 0.5f;
    }

    public static String getUniqueId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An id made of one repeated character, such as all zeros, fails hasVaryingChars and takes
        // the fallback.
        if (!hasVaryingChars(tm.getDeviceId())) {
            return buildFallbackId(context);
        }
        return tm.getDeviceId();
    }

    public static Integer parseIntSafe(String s) {
        // Blank text, "null", "NULL", and text that is not numeric or is out of int range all give
        // 0, so a failure cannot be told from a real zero.
        if (isBlank(s) || s.equals("null") || s.equals("NULL")) {
            return 0;
        } else {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // Any failure leaves the empty string.
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getVersionCode(Context context) {
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // versionCode as decimal text, or empty on failure.
            version = packInfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * True only when at least two characters differ: "a" and "aaaa" give false, and "aab" gives
     * true.
     */
    private static boolean hasVaryingChars(String s) {
        if ((!TextUtils.isEmpty(s)) && (s.toCharArray().length > 1)) {
            char[] chars = s.toCharArray();
            int n = chars.length;
            for (int i = 1; i < n; i++) {
                // Check if sequence of chars is not identical
                if (chars[0] != chars[i]) {
                    return true;
                }
            }
            // Found a sequence of identical chars
            return false;
        }
        // Empty or too short string
        return false;
    }

    private static String buildFallbackId(Context context) {
        // The two parts are joined with no separator. A null Android id becomes the text "null" in
        // the result.
        return Build.SERIAL + Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

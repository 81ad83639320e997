/*
 * Names the push platform from the build's Xiaomi push setting, as the string xmPush or jPush.
 * Also checks whether a given name is jPush, ignoring case.
 */
package cc.raltanix.backtopast.receiver.push;

import android.content.Context;

import cc.raltanix.backtopast.utils.AppVersionUtils;

public class PushPlatform {

    public static String getPlatform(Context context) {
        return AppVersionUtils.useMiPush() ? "xmPush" : "jPush";
    }

    public static boolean isJPush(String platform) {
        return "jPush".equalsIgnoreCase(platform);
    }
}

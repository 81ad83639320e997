/*
 * Static helpers about the running app and one other installed package. They read the distribution
 * channel from manifest meta-data, launch the other package or one of its activities with a web
 * page as fallback, show an about dialog, and test the debuggable flag and whether this app owns
 * the top task. getChannel keeps its answer in a static field shared by all callers, so the
 * manifest is read again only while that field is empty or "unknown".
 */
package cc.raltanix.backtopast.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import cc.raltanix.backtopast.R;

import java.util.List;

public class AppInfoUtils {

    /**
     * Cached channel. The value "unknown" counts as not cached, so the next call tries the
     * manifest again.
     */
    private static String channelName;

    /**
     * 获取Android的渠道号，Google market等
     */
    public static String getChannel(Context c) {

        if (!TextUtils.isEmpty(channelName) && !channelName.equals("unknown")) {
            return channelName;
        }

        if (c == null) {
            channelName = "unknown";
        }

        try {
            PackageManager pm = c.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(c.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing key gives null, which is replaced by "unknown" just below.
            channelName = appInfo.metaData.getString("UMENG_CHANNEL");
            if (channelName == null) {
                channelName = "unknown";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Also covers an empty value and a lookup that threw. So every return is a real channel or
        // "unknown", never null or empty.
        if (TextUtils.isEmpty(channelName)) {
            channelName = "unknown";
        }
        return channelName;
    }

    /**
     * Launches the installed "cc.raltanix.app" package. If it has no launch intent, a web page is
     * opened with ACTION_VIEW instead.
     */
    public static void openApp(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent();
        try {
            // This returns null when the package is not installed or has no launcher activity, and
            // null sends control to the browser branch.
            intent = packageManager.getLaunchIntentForPackage("cc.raltanix.app");
        } catch (Exception e) {
        }
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            // If no app can handle ACTION_VIEW, the failure is only logged.
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.vendor.example/app/go.php"));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts one activity of the other package by explicit component. If that throws, for example
     * when the package or class is absent, it falls back to openApp, which can fall back again to
     * the web page.
     */
    public static void openTopicDetails(Activity activity, String topicId, String topicTitle) {
        try {
            ComponentName cn = new ComponentName("cc.raltanix.app", "cc.raltanix.app.ui.topic.thread.TopicDetailsActivity");
            Intent intent = new Intent();
            intent.setComponent(cn);
            intent.putExtra("topic_id", topicId);
            intent.putExtra("topic_name", topicTitle);
            intent.putExtra("IS_BACK_COMMUNITY", true);
            activity.startActivity(intent);
        } catch (Exception e) {
            openApp(activity);
        }
    }

    /**
     * 关于: the app name with its version name.
     */
    public static void showAppInfo(Activity activity) {
        // StringUtil.getVersionName returns an empty string on failure, so the message can read
        // just "V".
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("V" + StringUtil.getVersionName(activity))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isDebuggable(Context c) {
        // Masks the application flags with FLAG_DEBUGGABLE, which is set when the app is built
        // debuggable.
        return (0 != (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static boolean isAppInForeground(Context c) {
        boolean flag = false;
        ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Looks at the top activity of the most recent task only, and compares its package with
        // this app's package.
        ComponentName cn = tasks.get(0).topActivity;
        String pkgName = cn.getPackageName();
        if (!TextUtils.isEmpty(pkgName) && pkgName.equals(c.getPackageName())) {
            flag = true;
        }
        return flag;
    }
}

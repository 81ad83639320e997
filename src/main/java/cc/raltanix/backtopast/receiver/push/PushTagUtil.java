/*
 * Subscribes the device to the push tag All only once, through JPush or Xiaomi push depending on
 * GlobalVariable. It records this in the push_sp preferences so that later calls do nothing. Any
 * non-empty saved value counts as already subscribed.
 */
package cc.raltanix.backtopast.receiver.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.raltanix.backtopast.Constants.GlobalVariable;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashSet;
import java.util.Set;

public class PushTagUtil {

    public static void setDefaultTag(final Context context) {
        String tag = getSavedTag(context);
        // An empty value, including the default returned for a missing key, means the device is
        // not yet subscribed.
        if (TextUtils.isEmpty(tag)) {
            if(GlobalVariable.getInstance().isJPush()) {
                Set<String> tags = new HashSet<String>();
                tags.add("All");
                JPushInterface.setTags(context, tags, new TagAliasCallback() {
                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> resultTags) {
                        // The tag is saved only when JPush returns code 0, so a failed attempt is
                        // tried again on the next call.
                        if(responseCode == 0) {
                            saveTag(context, "All");
                        }
                    }
                });
            } else {
                // Xiaomi subscription is given no callback here, so the tag is saved at once
                // whether or not the subscription succeeds, and it is never retried.
                MiPushClient.subscribe(context, "All", null);
                saveTag(context, "All");
            }
        }
    }

    private static String getSavedTag(Context context) {
        SharedPreferences sharePre = context.getSharedPreferences("push_sp", Context.MODE_PRIVATE);
        return sharePre.getString("push_sp_value", "");
    }

    private static void saveTag(Context context, String tag) {
        SharedPreferences sharePre = context.getSharedPreferences("push_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePre.edit();
        editor.putString("push_sp_value", tag);
        // commit writes synchronously, so the saved tag is on disk before this method returns.
        editor.commit();
    }
}

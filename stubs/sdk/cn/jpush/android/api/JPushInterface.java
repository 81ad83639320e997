// Stand-in for the JPush SDK (cn.jpush.android.api): only what the app calls. State lives in this
// process; tag results are given back on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    private static String registrationId = "";

    private static boolean stopped = false;

    private static Set<String> tags = new HashSet<String>();

    /** The registration id is made once per process, on the first init. */
    public static void init(Context context) {
        if (registrationId.length() == 0) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    /** Keeps the tags and reports success (code 0) to the callback on the main thread. */
    public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
        tags = new HashSet<String>(newTags);
        final Set<String> resultTags = new HashSet<String>(tags);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, null, resultTags);
            }
        });
    }

    /** "" before init. */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}

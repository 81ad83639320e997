// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): the client calls the app makes.
// Results reach the app's PushMessageReceiver as a broadcast to the app's package.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    private static String regId = "";

    private static boolean enabled = true;

    private static Set<String> topics = new HashSet<String>();

    /** Register: makes the regid (once until unregistered) and delivers the register result. */
    public static void registerPush(Context context, String appId, String appKey) {
        if (regId.length() == 0) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        deliver(context, PushMessageReceiver.TYPE_REGISTER_RESULT,
                new MiPushCommandMessage("register", Collections.singletonList(regId), 0L));
    }

    /** Subscribe to a topic: keeps it and delivers the command result. */
    public static void subscribe(Context context, String topic, String category) {
        topics.add(topic);
        deliver(context, PushMessageReceiver.TYPE_COMMAND_RESULT,
                new MiPushCommandMessage("subscribe-topic", Collections.singletonList(topic), 0L));
    }

    /** Disable push. */
    public static void disablePush(Context context) {
        enabled = false;
    }

    /** Unregister: the regid and the topics are dropped. */
    public static void unregisterPush(Context context) {
        regId = "";
        topics.clear();
    }

    /** Enable push. */
    public static void enablePush(Context context) {
        enabled = true;
    }

    /** "" while not registered. */
    public static String getRegId(Context context) {
        return regId;
    }

    private static void deliver(Context context, String type, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, type);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}

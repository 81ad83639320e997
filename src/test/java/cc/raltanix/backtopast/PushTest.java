/*
 * Checks the app's push handling under Robolectric: which push SDK runs for a device maker,
 * whether the MiPush registration id reaches the server and a tag is saved, where a tapped
 * notification leads depending on whether the app's task is on top, and how connectivity
 * broadcasts set the network mode that the settings screen reports. The helpers fake platform
 * state, namely running tasks, network info and the MiPush click broadcast. They then drain the
 * main looper so receivers have run before anything is asserted.
 */
package cc.raltanix.backtopast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cc.raltanix.backtopast.Constants.GlobalVariable;
import cc.raltanix.backtopast.ui.login.SplashActivity;
import cc.raltanix.backtopast.ui.main.MainActivity;
import cc.raltanix.backtopast.ui.setting.CommonWebView;
import cc.raltanix.backtopast.ui.setting.SettingAppActivity;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

public class PushTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** GlobalVariable caches the push platform for the process; make it read Build again. */
    @After
    public void forgetPushPlatform() {
        // The field is cleared by its name through reflection, so renaming it in GlobalVariable
        // breaks this hook only when the tests run.
        ReflectionHelpers.setStaticField(GlobalVariable.class, "instance", null);
    }

    private String savedTag() {
        // Mode 0 is Context.MODE_PRIVATE. The empty default means no tag has been saved yet, which
        // jPushTagsAreSetAfterMainStarts checks before any time passes.
        return app.getSharedPreferences("push_sp", 0).getString("push_sp_value", "");
    }

    /** The package of the task on top: this app's when it is in the foreground. */
    private void setTopPackage(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Top");
        // setTasks replaces the whole list with this one task, so a later call fully overrides an
        // earlier one, as the background test does when it brings the app back on top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** What the MiPush SDK broadcasts when its notification is tapped. */
    private Intent clickNotification(String json) {
        Intent click = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName());
        click.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_NOTIFICATION_CLICKED);
        click.putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(json));
        app.sendBroadcast(click);
        // Receivers run on the main looper, so it is drained before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void miPushRegistrationIsBoundOnServerAndTagSaved() throws Exception {
        // Order matters: the manufacturer is set before the cached instance is dropped and before
        // onCreate runs, so the push platform is chosen from it.
        ShadowBuild.setManufacturer("Xiaomi");
        forgetPushPlatform();
        app.onCreate();
        // Registration finishes asynchronously; the saved register id becoming non-empty marks
        // that it is done.
        waitFor(() -> !SharePreferenceUtil.getMipushRegisterId(app).isEmpty());
        assertEquals(MiPushClient.getRegId(app), server.getPushId("xmPush"));
        assertEquals(MiPushClient.getRegId(app), SharePreferenceUtil.getMipushRegisterId(app));
        assertEquals("All", savedTag());
        // With MiPush chosen, JPush is expected to be stopped rather than running beside it.
        assertTrue(JPushInterface.isPushStopped(app));
    }

    @Test
    public void jPushTagsAreSetAfterMainStarts() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing is saved while MainActivity is only set up; the tags come from delayed work that
        // needs 2000 ms of simulated main-looper time.
        assertEquals("", savedTag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("All", savedTag());
    }

    @Test
    public void notificationClickRefreshesMainAtPushedItem() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for the home content views before faking the foreground, so the pushed intent
        // reaches a populated home screen.
        waitFor(() -> main.findViewById(R.id.himg_music_thumb) != null);
        setTopPackage(app.getPackageName());

        // A homeData payload with id 1004 and content_type topic; with the app on top it is meant
        // to open MainActivity directly.
        Intent open = clickNotification("{\"type\":\"homeData\",\"id\":\"1004\",\"content_type\":\"topic\"}");
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // newIntent hands the intent to the running activity, which must then turn its pager to
        // item 3.
        controller.newIntent(open);
        waitFor(() -> ((ViewPager) main.findViewById(R.id.homepage_fragment_viewpager)).getCurrentItem() == 3);
    }

    @Test
    public void notificationClickInBackgroundOpensSplashAndOtherTypesAWebPage() throws Exception {
        setTopPackage("com.example.other");
        Intent open = clickNotification("{\"type\":\"homeData\",\"id\":\"1004\",\"content_type\":\"topic\"}");
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        // Each check advances 1000 ms, letting the splash's timed steps run until it starts its
        // next activity.
        waitFor(() -> {
            idle(1000);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // MainActivity is built from the intent the splash started, so the pushed item has to
        // survive the trip through the splash to land on item 3.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ViewPager) main.findViewById(R.id.homepage_fragment_viewpager)).getCurrentItem() == 3);

        setTopPackage(app.getPackageName());
        open = clickNotification("{\"type\":\"web\"}");
        assertEquals(CommonWebView.class.getName(), open.getComponent().getClassName());
    }

    /** Sets which connections are up and broadcasts the change as the system does. */
    private int networkModeAfter(boolean mobile, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both connections are set on every call, so each call describes the whole network state;
        // newInstance takes state, type, subtype, isAvailable and isConnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                mobile ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Read straight after the broadcast has been handled: 0 with nothing connected, 1 for
        // mobile only, 2 for WiFi only, per the assertions below.
        return GlobalVariable.getInstance().getMode();
    }

    @Test
    public void networkChangeSetsTypeThatSettingsSend() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, networkModeAfter(false, false));
        assertEquals(1, networkModeAfter(true, false));
        assertEquals(2, networkModeAfter(false, true));

        // The WiFi-only state is left in place last, so the feedback URL opened next must carry
        // net=wifi.
        SettingAppActivity settings = Robolectric.buildActivity(SettingAppActivity.class).setup().get();
        settings.findViewById(R.id.setting_app_feedback).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getStringExtra("Url").contains("&net=wifi"));
    }
}

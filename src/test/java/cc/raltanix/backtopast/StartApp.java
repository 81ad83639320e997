package cc.raltanix.backtopast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.raltanix.backtopast.ui.login.SplashActivity;
import cc.raltanix.backtopast.ui.main.MainActivity;
import cc.raltanix.backtopast.ui.setting.SettingDebugActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The README's start command (not part of the test run): sets the developer screen's custom server to the
 * stand-in API server, starts the app as Android does (CFApplication, then SplashActivity) and prints what each
 * screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        SettingDebugActivity debug = Robolectric.buildActivity(SettingDebugActivity.class).setup().get();
        ((EditText) debug.findViewById(R.id.et_url)).setText(server.getBaseUrl());
        debug.findViewById(R.id.btn_server_userdefine).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        debug.recreate();
        show("开发者功能", debug);

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("启动页", splash);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ViewGroup pager = main.findViewById(R.id.homepage_fragment_viewpager);
        waitFor(() -> pager.getChildCount() > 0);
        int pages = ((android.support.v4.view.ViewPager) pager).getAdapter().getCount();
        for (int i = 0; i < pages; i++) {
            ((android.support.v4.view.ViewPager) pager).setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            show("首页 第" + (i + 1) + "/" + pages + "页", main);
        }
    }

    private static void show(String screen, Activity activity) {
        StringBuilder sb = new StringBuilder();
        View decor = activity.getWindow().getDecorView();
        collect(decor, decor.getWidth(), sb);
        System.out.println("== " + screen + " ==" + sb);
    }

    private static void collect(View view, int width, StringBuilder sb) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        if (!view.isShown() || at[0] < 0 || at[0] >= width) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), width, sb);
            }
        }
    }
}

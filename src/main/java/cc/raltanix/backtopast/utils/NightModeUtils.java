/*
 * Holds the current read mode in a static field and turns it into day or night resources. Mode 202
 * selects the night theme, back icon and gray color; every other value selects the day ones. The
 * mode starts at 200 until loadMode copies the saved preference (default 201) or setMode sets it,
 * so the resources match the saved setting only after one of those calls. setMode saves nothing,
 * and isNightModeSaved reads storage directly instead of the field.
 */
package cc.raltanix.backtopast.utils;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import cc.raltanix.backtopast.R;

public class NightModeUtils {
    private static NightModeUtils instance = null;
    // 阅读模式，202 为夜间模式
    private static int mode = 200;

    public static NightModeUtils getInstance() {
        if (instance == null) {
            instance = new NightModeUtils();
        }
        return instance;
    }

    public static void loadMode(Context context) {
        mode = SharePreferenceUtil.getReadMode(context);
    }

    public int choose(int day, int night) {
        // Example: choose(a, b) returns b only while the mode is 202.
        return mode != 202 ? day : night;
    }

    public void setMode(int mode) {
        // Writes the static field through this. Only memory changes, so the next loadMode brings
        // back the saved value.
        this.mode = mode;
    }

    public LayoutInflater createThemedInflater(Context context) {
        // Wraps the context in the current theme and clones the inflater with it, so inflated
        // views resolve theme attributes as day or night. An inflater made before a mode change
        // keeps the theme it was made with.
        Context themedContext = new ContextThemeWrapper(context, getThemeRes());
        return LayoutInflater.from(context).cloneInContext(themedContext);
    }

    public boolean isNightMode() {
        return mode == 202;
    }

    public int getThemeRes() {
        if (mode == 201
                || mode == 200
                || mode != 202) {
            return R.style.DayMode;
        } else {
            return R.style.NightMode;
        }
    }

    public boolean isNightModeSaved(Context context) {
        return SharePreferenceUtil.getReadMode(context) == 202;
    }

    public int getBackgroundRes() {
        if (mode == 201
                || mode == 200
                || mode != 202) {
            return R.drawable.community_back;
        } else {
            return R.drawable.community_back_night;
        }
    }

    public int getGrayColor(Context context) {
        if (mode == 201
                || mode == 200) {
            return context.getResources().getColor(R.color.gray_day);
        } else if (mode != 202) {
            return context.getResources().getColor(R.color.gray_day);
        } else {
            return context.getResources().getColor(R.color.app_color_text_whitegray);
        }
    }
}

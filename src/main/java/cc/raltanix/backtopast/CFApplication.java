/*
 * Bootstraps the app process. onCreate stores the application context in a static field, empties
 * the shared activity stack and records itself as the singleton. It then sets up SSL, the saved
 * day/night theme, global variables, push and the image loader, in that order. Push goes to either
 * JPush or MiPush, depending on the platform GlobalVariable reads through the static context, so
 * the context must be stored first. Callers add activities to the static stack through
 * addActivity, and shouldShowSplash combines that stack with a foreground check to decide whether
 * a launch needs the start page.
 */
package cc.raltanix.backtopast;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import cc.raltanix.backtopast.Constants.GlobalVariable;
import cc.raltanix.backtopast.Constants.MatchBoxInfos;
import cc.raltanix.backtopast.utils.AppInfoUtils;
import cc.raltanix.backtopast.utils.FileUtil;
import cc.raltanix.backtopast.utils.NightModeUtils;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;
import java.util.Stack;

public class CFApplication extends Application {

    /**
     * Static handle to the application context. It is null until onCreate assigns it, and
     * GlobalVariable reads it statically.
     */
    public static Context appContext;

    /**
     * Shared by every caller through getActivityStack. onCreate and getInstance clear it,
     * addActivity pushes onto it and isActivityStackEmpty reads its size.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();

    private static CFApplication instance;

    /**
     * Returns the object onCreate stored. If none is stored yet, it empties the stack and
     * constructs a new object. Synchronized so two threads cannot both see null and create two
     * objects.
     */
    public static synchronized CFApplication getInstance() {
        if (instance == null) {
            activityStack.clear();
            instance = new CFApplication();
        }
        return instance;
    }

    public static synchronized Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * Only one platform ends up enabled. The JPush branch initialises JPush and disables MiPush;
     * the other branch stops JPush if it is running and enables MiPush.
     */
    private void initPush() {
        if (GlobalVariable.getInstance().isJPush()) {
            initJPush();
        } else {
            initMiPush();
        }
    }

    private void initJPush() {
        JPushInterface.init(getApplicationContext());
        MiPushClient.disablePush(getApplicationContext());
    }

    private void initMiPush() {
        // Application.onCreate runs in every process of the app, so registering only from the main
        // process avoids repeating the MiPush registration in secondary processes.
        if (isMainProcess()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID",
                    "YOUR_MIPUSH_APP_KEY");
        }
        if (!JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.stopPush(getApplicationContext());
        }
        MiPushClient.enablePush(getApplicationContext());
    }

    /**
     * 判断当前进程是否为主进程
     */
    private boolean isMainProcess() {
        // 1)通过调用ActivityManager的getRunningAppProcesses()方法获得系统里所有正在运行的进程列表
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // 2)获取主进程名与当前进程ID
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // 3)通过判断进程名来查找进程信息。
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Both checks must pass. A secondary process has a name such as the package name plus
            // a suffix like ":push", so the name check fails there even though its pid can match.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    // 图片加载设置
    private void initImageLoader() {
        // 内存configuration
        final ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPoolSize(
                        MatchBoxInfos.ImageLoaderOptions.getImageOptions(
                                getApplicationContext()).threadPoolSize)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(500)
                .diskCache(new UnlimitedDiskCache(new File(FileUtil.getCacheDir()))).build();
        // 初始化ImageLoader
        ImageLoader.getInstance().init(configuration);
    }

    public void addActivity(Activity activity) {
        // Null is ignored. Duplicates are not checked, so the same activity can be pushed twice.
        if (activity != null) {
            CFApplication.getActivityStack().add(activity);
        }
    }

    public boolean shouldShowSplash(Context appContext) {
        // Returns true only when the app is in the background and no activity is on the stack. For
        // example, an app in the background with one activity still stacked gives false. The
        // parameter shadows the static appContext field.
        boolean shown = false;
        boolean isAppInforeground = AppInfoUtils.isAppInForeground(appContext);

        // 移至后台,启动应用//显示启动页
        if (!isAppInforeground && CFApplication.getInstance().isActivityStackEmpty()) {
            shown = true;
        }

        return shown;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    public boolean isActivityStackEmpty() {
        return getActivityStack() != null && getActivityStack().size() == 0;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before theme and push setup. GlobalVariable.getPushPlatform reads
        // CFApplication.appContext.
        appContext = getApplicationContext();
        // Clearing the stack and storing the framework-created object means getInstance returns
        // this object instead of building its own.
        activityStack.clear();
        instance = this;
        SSL.init();
        // 加载用户日夜间主题
        NightModeUtils.getInstance();
        NightModeUtils.loadMode(appContext);
        GlobalVariable.getInstance().initialize();
        // Runs after appContext and GlobalVariable are ready, because isJPush reads the
        // stored push platform.
        initPush();
        // Runs last. It calls MatchBoxInfos.ImageLoaderOptions.getImageOptions, which caches the
        // ImageOptions and Resources that getDisplayOptions later needs.
        initImageLoader();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only requests a collection; the runtime may ignore it.
        System.gc();
    }
}

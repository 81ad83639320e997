/*
 * Runs the launch screen, which holds the user for at least 1.5 seconds while an app-init request
 * runs, may show a cached start ad with a skip countdown, then opens MainActivity and finishes.
 * The minimum-delay timer, the init response (or the offline path) and the ad display each move a
 * shared step counter forward through advanceLaunchStep under one lock. The ad is shown only on
 * the second advance, when both the delay and init are done, and main is entered on the third. A
 * separate 5-second timeout can enter main directly if init never answers.
 */
package cc.raltanix.backtopast.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.ApplicationInitReturn;
import cc.raltanix.backtopast.models.ApplicationInitReturn.ApplicationInitStartAd;
import cc.raltanix.backtopast.models.CheckVersionReturn.VersionData;
import cc.raltanix.backtopast.models.PushMessageBean;
import cc.raltanix.backtopast.network.com.application.ApplicationCom;
import cc.raltanix.backtopast.ui.base.BaseActivity;
import cc.raltanix.backtopast.ui.main.MainActivity;
import cc.raltanix.backtopast.utils.CommonUtils;
import cc.raltanix.backtopast.utils.DateTimeUtil;
import cc.raltanix.backtopast.utils.NetworkUtil;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.utils.json.MJsonUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * Step order for launchStep; each advanceLaunchStep call moves exactly one step and does
     * nothing once stepEnd is reached.
     */
    private final int stepStart = 0;
    private final int stepMinDelay = 1;
    private final int stepAd = 2;
    private final int stepEnd = 3;

    /**
     * 当前步骤
     */
    private int launchStep = stepStart;
    /**
     * Set by whichever of the success listener, error listener or timeout runs first, so later
     * arrivals of the others are ignored.
     */
    private boolean initDone = false;
    /**
     * Monitor object for advanceLaunchStep.
     */
    private byte[] lock = new byte[0];
    /**
     * Passed to MainActivity; left null unless the server reports a newer version that was not
     * ignored within the last 7 days.
     */
    private VersionData versionData;
    private int newVersionCode = 0;
    /**
     * Optional notification payload from the launching intent; when it has a type, MainActivity
     * gets its id and content type.
     */
    private PushMessageBean pushMessage;
    /**
     * Inflated from the ViewStub on first use and reused, since a ViewStub can be inflated only
     * once.
     */
    private View adView;
    private boolean started = false;
    /**
     * Set true in onCreate and false in onDestroy; enterMainActivity and the timeout do nothing
     * once it is false.
     */
    private boolean resumed = false;
    /**
     * Set by the skip tap; stops the countdown chain so its end does not advance the step a second
     * time.
     */
    private boolean skipRequested = false;
    /**
     * Makes enterMainActivity run at most once, whether called from the step chain or the timeout.
     */
    private boolean mainStarted = false;
    private boolean cancelled = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen; CLEAR_TOP removes
     * activities above an existing instance in the task.
     */
    public static void start(Context context, PushMessageBean pushMessage) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (null != pushMessage) {
            intent.putExtra("extra_data", pushMessage);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Fades go out over 200 ms and then hides it, while come fades in over 400 ms.
     */
    private void crossFadeImages(final ImageView go, ImageView come) {
        ValueAnimator animGo = ObjectAnimator.ofFloat(go, "alpha", 1f, 0f);
        animGo.setDuration(200L);
        // The outgoing image is hidden once it has faded out.
        animGo.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                go.setVisibility(View.GONE);
            }
        });
        animGo.start();

        ValueAnimator animCome = ObjectAnimator.ofFloat(come, "alpha", 0f, 1f);
        animCome.setDuration(400L);
        animCome.start();

        come.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows whole seconds left and reschedules itself every second until under one second remains,
     * then advances the step. Example: 2500 ms shows "2", then 1500 shows "1", then 500 advances,
     * so a fraction of a second is dropped.
     */
    private void showSkipCountdown(final TextView countdownView, final int remainingMillis) {
        if (null == countdownView) {
            advanceLaunchStep();
        }
        else {
            if (remainingMillis >= 1000) {
                countdownView.setText(String.valueOf(remainingMillis / 1000) + " 跳过");
            }
            else {
                advanceLaunchStep();
                return;
            }
            
            // The delayed runnable only sends a message, and handleMessage recurses with 1000 ms
            // less unless skip was tapped.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (!skipRequested) {
                        showSkipCountdown(countdownView, remainingMillis - 1000);
                    }
                }
            };
            
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 1000L);
        }
    }
    
    /**
     * Stores the ad as JSON for later launches and preloads its image, then always advances,
     * because init is finished whether or not an ad came back.
     */
    private void handleStartAd(ApplicationInitStartAd startAd) {
        if (null != startAd) {
            SharePreferenceUtil.setAppLaunchAd(getAppContext(), MJsonUtil.toJson(startAd));
            loadStartImage(startAd.getThumb(), startAd.getEnd_time());
        }
        
        advanceLaunchStep();
    }
    
    /**
     * Records a newer server version for update prompts; Integer.valueOf throws
     * NumberFormatException if either code is not numeric.
     */
    private void handleVersionData(VersionData versionData) {
        if (null != versionData) {
            newVersionCode = Integer.valueOf(versionData.getCode());
            if (newVersionCode > Integer.valueOf(StringUtil.getVersionCode(getApplicationContext()))) {
                SharePreferenceUtil.setVersionCodeUpdate(getAppContext(), newVersionCode);
                if (!isVersionRecentlyShown(newVersionCode)) {
                    this.versionData = versionData;
                }
            }
        }
    }

    /**
     * Loads into ImageLoader's memory and disk cache with no listener, so showStartAd can later
     * find the bitmap; nothing is loaded when the URL or end time is empty.
     */
    private void loadStartImage(String url, String endTime) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(endTime)) {
            return;
        }
        
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        ImageLoader.getInstance().loadImage(url, options, null);
    }
    
    /**
     * True only when this version matches the stored ignored code and it was ignored less than 7
     * whole days ago, counted in seconds. Example: ignored 6.9 days ago gives integer 6 days, so
     * it is recent; a stored time of 0 is never recent.
     */
    private boolean isVersionRecentlyShown(int currentVersion) {
        boolean isRecent = false;
        if (currentVersion == SharePreferenceUtil
                .getVersionIgnoreCode(getApplicationContext())) {
            long lastShownTime = SharePreferenceUtil
                    .getVersionIgnoreTime(getApplicationContext());
            
            if (0 != lastShownTime) {
                long now = System.currentTimeMillis() / 1000;
                if ((now - lastShownTime) / 3600 / 24 < 7) {
                    isRecent = true;
                }
            }
        }
        return isRecent;
    }
    
    /**
     * The minimum-delay timer supplies one advance and init completion the other; both are needed
     * before the ad step.
     */
    private void loadSplashData() {
        launchStep = stepStart; //重置
        startMinimumDelay();
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            // Offline, init counts as done at once, and only the previously stored ad image is
            // preloaded.
            advanceLaunchStep();
                        
            ApplicationInitStartAd startAd = (ApplicationInitStartAd) MJsonUtil.fromJson(SharePreferenceUtil
                    .getAppLaunchAd(getAppContext()), ApplicationInitStartAd.class);
            if (null != startAd) {
                loadStartImage(startAd.getThumb(), startAd.getEnd_time());
            }
            return;
        }
        requestAppInit();
    }

    /**
     * The 5-second timeout is armed before the request so it also covers a request that never
     * answers.
     */
    private void requestAppInit() {
        launchStep = stepStart; //重置
        startTimeout();
        ApplicationCom.initApplication(this,
                new Response.Listener<ApplicationInitReturn>() {

                    @Override
                    public void onResponse(ApplicationInitReturn air) {
                        // The timeout may already have sent the user on; a late response must not
                        // advance the steps again.
                        if (initDone) {
                            return;
                        }
                        
                        initDone = true;
                        // The launch date is recorded and version and ad handled only on success;
                        // a failure or error still advances so the launch goes on.
                        if (air.isSuccess()) {
                            recordLaunchDate();

                            //版本信息
                            handleVersionData(air.getData().getVersion_list());
                            //启动画面
                            handleStartAd(air.getData().getStart_list());
                        }
                        else {
                            advanceLaunchStep();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (initDone) {
                            return;
                        }
                        
                        initDone = true;
                        advanceLaunchStep();
                    }
                });
    }
    
    /**
     * Bypasses the step chain and goes straight to main when init has not finished within 5
     * seconds and the activity is still alive.
     */
    private void startTimeout() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!initDone && !mainStarted && resumed) {
                    initDone = true;
                    enterMainActivity();
                }
            }
        }, 5 * 1000);
    }

    /**
     * Writes today's date as yyyy-MM-dd when none is stored or the stored one is older than a day
     * per DateTimeUtil, so it changes at most once a day.
     */
    private void recordLaunchDate() {
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
        Date currentTime = new Date();
        String now = dff.format(currentTime);
        String launchDate = SharePreferenceUtil.getLastUpdateDate(getAppContext());
        if (TextUtils.isEmpty(launchDate)) {
            SharePreferenceUtil.setLastUpdateDate(getAppContext(), now);
        }
        else if (DateTimeUtil.isOverOneDayAgo(launchDate)) {
            SharePreferenceUtil.setLastUpdateDate(getAppContext(), now);
        }
    }
    
    /**
     * Each failed check leaves needSkip true and advances straight past the ad step; when the ad
     * is shown, the countdown or the skip tap advances instead.
     */
    private void showStartAd() {
        boolean needSkip = true;
        // The ad is shown only when the stored login version code is at least the installed
        // version code.
        if (SharePreferenceUtil.getVersionCodeLogin(getApplicationContext()) >= Integer
                .valueOf(StringUtil.getVersionCode(getApplicationContext()))) {
            String startInfoStr = SharePreferenceUtil.getAppLaunchAd(getAppContext());
            if (!TextUtils.isEmpty(startInfoStr)) {
                ApplicationInitStartAd startInfo = (ApplicationInitStartAd) MJsonUtil.fromJson(startInfoStr,
                        ApplicationInitStartAd.class);

                if (null != startInfo
                        && !TextUtils.isEmpty(startInfo.getEnd_time())
                        && !TextUtils.isEmpty(startInfo.getMillisecond())
                        && !startInfo.getMillisecond().equalsIgnoreCase("0")) {
                    String endTime = startInfo.getEnd_time();
                    if (!DateTimeUtil.isDateBeforeNow(endTime)) {
                        // Display time is clamped to 1000..5000 ms, e.g. "800" becomes 1000 and
                        // "9000" becomes 5000. Zero or a negative value (or a non-numeric one, which
                        // parseIntSafe gives as 0) skips the ad.
                        int delta = StringUtil.parseIntSafe(startInfo.getMillisecond());
                        delta = delta > 5000 ? 5000 : delta;
                        delta = (delta > 0 && delta < 1000) ? 1000 : delta;
                        if (delta > 0) {                            
                            // Only the memory cache is consulted, so the ad shows only if its
                            // bitmap is already loaded in memory at this moment.
                            List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(
                                    startInfo.getThumb(), ImageLoader.getInstance().getMemoryCache());
                            Bitmap thumb = cached.isEmpty() ? null : cached.get(0);
                            if (null != thumb) {
                                if (null == adView) {
                                    adView = ((ViewStub) findViewById(R.id.welcome_viewstub_ad)).inflate();
                                }
                                
                                ImageView startAdView = (ImageView) adView.findViewById(R.id.welcome_viewstub_img_ad); 
                                
                                final TextView countdownView = (TextView) adView.findViewById(R.id.welcome_viewstub_text_time);
                                countdownView.setOnClickListener(new View.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(View v) {
                                        if (!skipRequested) {
                                            skipRequested = true;
                                            advanceLaunchStep();
                                        }
                                    }
                                });
                                
                                // If the bitmap cannot be set because memory runs out, the ad is
                                // dropped and the launch continues to main.
                                try {                                    
                                    startAdView
                                            .setImageBitmap(thumb);
                                } catch (OutOfMemoryError error) {
                                    advanceLaunchStep();
                                    return;
                                }

                                //展示广告图片
                                crossFadeImages((ImageView) findViewById(R.id.welcome_img_start), 
                                        startAdView);

                                //显示倒计时
                                showSkipCountdown(countdownView, delta);
                                
                                // The countdown now owns the next advance.
                                needSkip = false;
                            }
                        }
                    }
                }
            }
        }
        
        if (needSkip) {
            advanceLaunchStep();
        }
    }

    /**
     * Returns without effect after cancel, a second call, finishing, or destruction, so main
     * starts at most once.
     */
    private void enterMainActivity() {
        if (cancelled || mainStarted || isFinishing() || !resumed) {
            return;
        }
        
        mainStarted = true;

        // Push launches build the intent by hand to add the message id and content type; the push
        // type only decides the branch.
        if (null != pushMessage && !TextUtils.isEmpty(pushMessage.getType())) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("version_data", versionData);
            intent.putExtra("id", pushMessage.getId());
            intent.putExtra("type", pushMessage.getContent_type());
            startActivity(intent);
        } else {
            MainActivity.start(this, versionData);
        }

        finish();
    }

    /**
     * Called from several sources in any order. Example: the delay fires (0 to 1), init returns (1
     * to 2, ad shown), the countdown ends (2 to 3, main). A call at stepEnd is ignored.
     */
    public void advanceLaunchStep() {
        synchronized (lock) {
            if (launchStep == stepStart) {
                launchStep = stepMinDelay;
            }
            else if (launchStep == stepMinDelay) {
                launchStep = stepAd;

                showStartAd();
            }
            else if (launchStep == stepAd) {
                launchStep = stepEnd;
                
                enterMainActivity();
            }
        }
    }
    
    /**
     * Supplies one of the two advances needed before the ad step, so the splash lasts at least 1.5
     * s.
     */
    private void startMinimumDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                advanceLaunchStep();
            }
        }, 1500L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTheme(NightModeUtils.getInstance().getThemeRes());
        setContentView(R.layout.welcome_activity_layout);

        // Must be set before loadSplashData, since enterMainActivity and the timeout require it.
        resumed = true;
        try {
            pushMessage = (PushMessageBean) getIntent().getSerializableExtra(
                    "extra_data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadSplashData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Stops any pending timer or countdown from opening main after destruction.
        resumed = false;
        CommonUtils.releaseImageView((ImageView) findViewById(R.id.welcome_img_start));
    }
}

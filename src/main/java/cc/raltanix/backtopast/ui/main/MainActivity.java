/*
 * Adds app-wide lifecycle work to the home screen. It starts the music player service on creation
 * and stops it on destruction, watches connectivity changes, and registers with the default
 * EventBus. Like and share events from the pages change the flags and counters in the inherited
 * homePageData in place. Share events fall back to positionById when no position is given. The
 * back key offers a stop-or-background dialog while music plays; otherwise it needs a second press
 * within two seconds to leave.
 */
package cc.raltanix.backtopast.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.CheckVersionReturn;
import cc.raltanix.backtopast.receiver.NetStateReceiver;
import cc.raltanix.backtopast.receiver.push.PushTagUtil;
import cc.raltanix.backtopast.services.music.MusicPlayerService;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.view.dialog.DialogUtil;
import cc.raltanix.backtopast.view.event.HomePageLikeEvent;
import cc.raltanix.backtopast.view.sharepopwin.ShareEvent;

import de.greenrobot.event.EventBus;

public class MainActivity extends HomePageActivity {

    private EventBus mEventBus = EventBus.getDefault();
    private NetStateReceiver netReceiver;
    /**
     * 退出中
     */
    private boolean exitPending = false;

    /**
     * @param packageContext
     * @param versionData    回传的版本数据
     */
    public static void start(Activity packageContext, CheckVersionReturn.VersionData versionData) {
        // Version data is attached only when present, and HomePageActivity shows the update popup
        // only if it finds it.
        Intent intent = new Intent(packageContext, MainActivity.class);
        if (versionData != null) {
            intent.putExtra("version_data", versionData);
        }
        packageContext.startActivity(intent);
    }

    /**
     * 注册接受网络变化广播的Receiver
     */
    private void registerNetReceiver() {
        if (netReceiver == null) {
            netReceiver = new NetStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netReceiver, filter);
        // onReceive is called directly with a null Intent, so the receiver handles the current
        // network state once without waiting for a broadcast.
        netReceiver.onReceive(this, null);
    }


    /**
     * 音乐播放时弹出退出对话框：一个选项停止播放并关闭Activity，
     * 另一个选项后台播放音乐。
     */
    private void showExitDialog() {
        DialogUtil.showDialog(this,
                new DialogUtil.DialogClickListener() {

                    @Override
                    public void onLeftClick() {
                        // The exit choice stops the player if it is running and finishes the
                        // activity 100 ms later. The other choice only moves the task to the back,
                        // so playback goes on.
                        if (MusicPlayerService.isServiceRunning()) {
                            Intent stopService = new Intent(MainActivity.this, MusicPlayerService.class);
                            stopService(stopService);
                        }
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                MainActivity.this.finish();
                            }
                        }, 100);
                    }

                    @Override
                    public void onRightClick() {
                        moveTaskToBack(false);
                    }

                }, getString(R.string.ac_main_playing), null,
                getString(R.string.ac_main_playinbackground),
                getString(R.string.ac_main_exit_completely));
    }

    @Override
    public void onPageCallback(int location, String shareStr) {
        super.onPageCallback(location, shareStr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration and the service start are guarded, so the bus is not registered twice and a
        // running player is not started again. The default push tag is set 2000 ms later.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        registerNetReceiver();
        if (!MusicPlayerService.isServiceRunning()) {
            Intent startService = new Intent(MainActivity.this, MusicPlayerService.class);
            startService(startService);
        }
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                PushTagUtil.setDefaultTag(getApplicationContext());
            }
        }, 2000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses onCreate: it unregisters the bus and the receiver and stops the player if it is
        // running, so playback does not outlive this activity.
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        if (MusicPlayerService.isServiceRunning()) {
            Intent stopService = new Intent(MainActivity.this, MusicPlayerService.class);
            stopService(stopService);
        }
    }

    /**
     * 收到喜欢事件的接口调用
     *
     * @param mEvent 当前事件对象，内有对应控件的位置以及喜欢状态
     */
    public void onEvent(HomePageLikeEvent mEvent) {
        if (mEvent != null) {
            int flag = mEvent.getLikeState();
            int location = mEvent.getPosition();
            // MainActivity修改其全局对应的实体类
            if (flag == 1) {
            	homePageData.getData().get(location).getInfos().setIs_zan(1);
            	homePageData.getData().get(location).getInfos().setHeart("" + (StringUtil.parseIntSafe(homePageData.getData().get(location).getInfos().getHeart()) + 1));
            } else if (flag == 0) {
            	homePageData.getData().get(location).getInfos().setIs_zan(0);
            	homePageData.getData().get(location).getInfos().setHeart("" + (StringUtil.parseIntSafe(homePageData.getData().get(location).getInfos().getHeart()) - 1));
            }
        }
    }

    /**
     * 收到分享事件
     * @param mEvent
     */
    public void onEvent(ShareEvent mEvent) {
        if (mEvent != null) {
            int flag = mEvent.getAction();
            String iId = mEvent.getId();
            int location = mEvent.getPosition();
            // A position of -1 means the sender knew only the id, so the data index comes from
            // positionById. Unknown ids and out-of-range positions are ignored.
            if (location == -1 && positionById.containsKey(iId)) {
                location = positionById.get(iId);
            }
            if (location >= 0 && location < homePageData.getData().size()) {
                // Flag 1 marks a favourite and adds a forward, -1 clears it and removes a forward,
                // and 0 adds a forward without changing the favourite flag.
                if (flag == 1) {
                    homePageData.getData().get(location).getInfos().setIs_fav(1);
                    homePageData.getData().get(location).getInfos().setForward("" + (StringUtil.parseIntSafe(homePageData.getData().get(location).getInfos().getForward()) + 1));
                } else if (flag == -1) {
                    homePageData.getData().get(location).getInfos().setIs_fav(0);
                    homePageData.getData().get(location).getInfos().setForward("" + (StringUtil.parseIntSafe(homePageData.getData().get(location).getInfos().getForward()) - 1));
                } else if (flag == 0) {
                    homePageData.getData().get(location).getInfos().setForward("" + (StringUtil.parseIntSafe(homePageData.getData().get(location).getInfos().getForward()) + 1));
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While music plays, the dialog replaces the default back handling and the key is
            // consumed.
            if (MusicPlayerService.isPlaying()) {
                // 因为需要在退出的时候做处理，因此重写回退事件
                showExitDialog();
                return true;
            } else {
                // The first press only shows a hint and sets exitPending for 2000 ms. A second
                // press inside that window reaches super.onKeyDown and leaves normally.
                if (!exitPending) {
                    exitPending = true;
                    Toast.makeText(MainActivity.this,
                            getString(R.string.ac_main_exit), Toast.LENGTH_SHORT)
                            .show();
                    // 两秒内连按两次back键退出
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Watches every touch before the pager handles it. It shows a hint while the user drags right on
 * the first page, and on release past refreshDistance it calls onRefresh, or onRefreshTooFast when
 * a refresh is running or came too recently. Before touches arrive, the owner must set the adapter
 * and call setpagerCount, and set both hint views and the callback. It must also toggle
 * setRefreshing around each load.
 */
package cc.raltanix.backtopast.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 首页的ViewPager：在第一页继续向右拉超过 refreshDistance 后松手即请求刷新。
 * 正在刷新或距上次刷新不足 MIN_REFRESH_INTERVAL 时回调 onRefreshTooFast。
 */
public class MyViewPager extends ViewPager {

    public interface IHomeDataRefreshCallBack {
        void onRefresh();

        void onRefreshTooFast();
    }

    /** 两次右拉刷新的最小间隔（毫秒） */
    private static final long MIN_REFRESH_INTERVAL = 5000;

    private boolean refreshing = false;
    /**
     * Stays 0 until setpagerCount is called, and while it is 0 no pull is detected.
     */
    private int pagerCount = 0;
    /**
     * With the default of 0, any rightward pull already counts as ready.
     */
    private int refreshDistance = 0;
    private ImageView refreshImageView;
    private TextView refreshTextView;
    private IHomeDataRefreshCallBack refreshCallBack;
    /** 初值保证第一次右拉不会被当作太频繁 */
    private long lastRefreshTime = -MIN_REFRESH_INTERVAL;

    private float downX;
    private float downY;
    private boolean pulling = false;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The owner sets this to true while loading and to false when done. While it is true, a pull
     * only gets onRefreshTooFast.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean getRefreshing() {
        return refreshing;
    }

    /**
     * 记录当前adapter的页数，没有页面时不响应右拉刷新
     */
    public void setpagerCount() {
        // Reads the count once, so call it again after the adapter's count changes. Throws if no
        // adapter is set.
        pagerCount = getAdapter().getCount();
    }

    public void setRefreshDistance(int refreshDistance) {
        this.refreshDistance = refreshDistance;
    }

    public void setRefreshImageView(ImageView refreshImageView) {
        this.refreshImageView = refreshImageView;
    }

    public void setRefreshTextView(TextView refreshTextView) {
        this.refreshTextView = refreshTextView;
    }

    public void setHomePageRefreshCallBack(IHomeDataRefreshCallBack refreshCallBack) {
        this.refreshCallBack = refreshCallBack;
    }

    /**
     * 子页面消费了触摸事件时 onTouchEvent 收不到按下事件，所以在分发时判断右拉
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // 第一页上以横向为主的向右拖动
                pulling = pagerCount > 0 && getCurrentItem() == 0 && dx > Math.abs(ev.getY() - downY);
                showRefreshTips(pulling, dx >= refreshDistance);
                break;
            case MotionEvent.ACTION_UP:
                // Uses the release position, not the dx of the last move.
                if (pulling && ev.getX() - downX >= refreshDistance) {
                    requestRefresh();
                }
                pulling = false;
                showRefreshTips(false, false);
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                showRefreshTips(false, false);
                break;
            default:
                break;
        }
        // The event always goes on to the pager, so page swiping works as usual.
        return super.dispatchTouchEvent(ev);
    }

    private void showRefreshTips(boolean show, boolean ready) {
        refreshImageView.setVisibility(show ? View.VISIBLE : View.GONE);
        refreshTextView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            refreshTextView.setText(ready ? "松开刷新" : "右拉刷新");
        }
    }

    private void requestRefresh() {
        long now = SystemClock.elapsedRealtime();
        // Example: last refresh at 10000 ms and now 13000 gives 3000 < 5000, so it is too fast; at
        // 15000 it refreshes. The first pull always passes, because now minus -5000 is at least
        // 5000.
        if (refreshing || now - lastRefreshTime < MIN_REFRESH_INTERVAL) {
            refreshCallBack.onRefreshTooFast();
        } else {
            lastRefreshTime = now;
            refreshCallBack.onRefresh();
        }
    }
}

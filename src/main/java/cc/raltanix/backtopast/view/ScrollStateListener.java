/*
 * Fires onLoadMore once when scrolling stops with the last row shown, then stays quiet until the
 * owner calls setLoading(false) after the page arrives. onLoadMore is the only callback called
 * from here.
 */
package cc.raltanix.backtopast.view;

import android.widget.AbsListView;

/**
 * 列表滚动停在底部时通知加载更多；加载中不再通知，直到 setLoading(false)
 */
public class ScrollStateListener implements AbsListView.OnScrollListener {

    public interface IScrollStateCallback {
        void onRefresh();

        void onLoadMore();

        void onRefreshDone();
    }

    private IScrollStateCallback callback;
    private boolean loading = false;

    public ScrollStateListener(IScrollStateCallback callback) {
        this.callback = callback;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 只在用户滚动停下、最后一项（footer）可见时加载，避免首次布局时就请求下一页
        if (scrollState == SCROLL_STATE_IDLE && !loading
                && view.getLastVisiblePosition() >= view.getCount() - 1) {
            // Set before the callback, so a second idle event during the load does not ask again.
            // Example: 21 rows with last visible position 20 at idle start a load.
            loading = true;
            callback.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

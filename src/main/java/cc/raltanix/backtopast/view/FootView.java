/*
 * A list footer that switches among hidden, loading, no-more and empty displays by toggling the
 * visibility of a loading layout, a load-more button and a text line. setLoadState sends each
 * requested state to one of the private show methods, and each of those sets noMore and loadState
 * before it adjusts the views. The noMore flag lets the no-more display survive a later
 * LOADCOMPLETE until a loading or empty state clears it.
 */
package cc.raltanix.backtopast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.raltanix.backtopast.R;

/**
 * @Description: ListView的隐藏底部视图
 * @FileName: FootView.java
 */
public class FootView extends RelativeLayout {
	public static enum LoadState {
		LOADSTART, //开始加载
		LOADCOMPLETE, //加载完成
		LOADNOMORE, //加载完成，不在有更多项
		LOADNULL //加载0项
	}
	
	private Context context;
	private RelativeLayout rootView;
	private Button loadMoreButton;
	private LinearLayout loadingLayout;
	private TextView emptyText;
	private LoadState loadState = LoadState.LOADCOMPLETE;
	/**
	 * While set, setLoadState keeps the no-more text in place on LOADCOMPLETE.
	 */
	private boolean noMore;
	
	public FootView(Context context) {
		super(context);
		init(context);
	}
	
	public FootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * @Description: 重置状态
	 */
	private void resetState() {
		noMore = false;
		loadState = LoadState.LOADCOMPLETE;
		// INVISIBLE rather than GONE, so the hidden footer still takes up its place in the layout.
		rootView.setVisibility(View.INVISIBLE);
		loadMoreButton.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
	}
	
	/**
	 * @Description: 初始化foot view
	 */
	private void init(Context context) {
		this.context = context;
		// Inflated with this view as root, so the layout's views become its children and
		// findViewById below can find them.
		LayoutInflater.from(context).inflate(R.layout.widget_footview, this);
		rootView = (RelativeLayout) findViewById(R.id.footview_rootview);
		loadMoreButton = (Button) findViewById(R.id.footview_btn_loadmore);
		loadingLayout = (LinearLayout) findViewById(R.id.footview_layout_loading);
		emptyText = (TextView) findViewById(R.id.footview_tv_loadnull);
		// The footer starts out hidden.
		resetState();
	}
	
	/**
	 * @Description: 显示正在加载状态
	 */
	private void showLoading() {
		// Clearing noMore means a LOADCOMPLETE after this hides the footer instead of restoring
		// the no-more text.
		noMore = false;
		loadState = LoadState.LOADSTART;
		rootView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadMoreButton.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
	}
	
	/**
	 * @Description: 显示加载完毕状态
	 */
	private void showNoMore() {
		noMore = true;
		loadState = LoadState.LOADNOMORE;
		rootView.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(context.getResources().getString(R.string.footview_loadnomore));
		loadMoreButton.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * @Description: 显示记录为空状态
	 */
	private void showNull() {
		noMore = false;
		loadState = LoadState.LOADNULL;
		rootView.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(context.getResources().getString(R.string.footView_loadnull));
		loadMoreButton.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * @Description: 设置显示视图
	 */
	public void setLoadState(LoadState newState) {
		// Once no-more is shown, LOADCOMPLETE keeps it; loading, empty and no-more are shown as
		// usual.
		if (noMore && newState == LoadState.LOADCOMPLETE) {
			// E.g. LOADNOMORE then LOADCOMPLETE still shows no-more, while LOADSTART then
			// LOADCOMPLETE hides the footer.
			showNoMore();
		}else {
			// A null state passes the check above and throws NullPointerException here.
			switch (newState) {
			case LOADSTART:
				showLoading();
				break;
				
			case LOADCOMPLETE:
				resetState();
				break;
				
			case LOADNOMORE:
				showNoMore();
				break;
				
			case LOADNULL:
				showNull();
				break;

			default:
				resetState();
				break;
			}
		}
	}
	
	/**
	 * @Description: 设置加载更多按钮监听器
	 */
	public void setOnLoadMoreListener(OnClickListener listener) {
		loadMoreButton.setOnClickListener(listener);
	}
}

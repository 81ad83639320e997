/*
 * Shows the list of collected entries fetched through CollecitionCom, loads more pages as the list
 * scrolls, and removes entries through ActionCom. The activity and MyCollectionAdapter share one
 * collections list. Network callbacks fill or shrink it and then call notifyDataSetChanged. A
 * delete goes through requestDelete and deleteCollection, and on success the row is dismissed and
 * onItemDeleted drops the entry. The right title button moves the adapter between its four display
 * modes. Each time collections changes, sendMusicPlayList numbers the music entries and broadcasts
 * them as a play list.
 */
package cc.raltanix.backtopast.ui.collection;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.ActionBean;
import cc.raltanix.backtopast.models.HomePageDataBean;
import cc.raltanix.backtopast.models.PersonCollectionListDataReturn;
import cc.raltanix.backtopast.network.com.collection.CollecitionCom;
import cc.raltanix.backtopast.network.com.homepage.ActionCom;
import cc.raltanix.backtopast.services.music.MusicInfo;
import cc.raltanix.backtopast.ui.base.BaseTitleBarActivity;
import cc.raltanix.backtopast.utils.CommonUtils;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.view.FootView;
import cc.raltanix.backtopast.view.ScrollStateListener;
import cc.raltanix.backtopast.view.sharepopwin.ShareEvent;
import cc.raltanix.backtopast.view.swipelistview.SwipeListView;
import cc.raltanix.backtopast.view.swipelistview.SwipeListViewDeleteListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * Listens to its own list for item clicks, scroll paging and swipe deletes.
 */
public class CollectionActivity extends BaseTitleBarActivity implements
		AdapterView.OnItemClickListener,ScrollStateListener.IScrollStateCallback,SwipeListViewDeleteListener{
	/**
	 * Shared by reference with the adapter, so adding or removing here and then calling
	 * notifyDataSetChanged is how rows change. Row positions match list indexes, and the footer
	 * sits one past the end.
	 */
	public ArrayList<PersonCollectionListDataReturn.PersonColletionListData> collections = new ArrayList<PersonCollectionListDataReturn.PersonColletionListData>();
	public MyCollectionAdapter adapter = null;
	private SwipeListView listView;

	/**
	 * Set by requestDelete and cleared by both deleteCollection callbacks, so only one unfavorite
	 * request runs at a time. deletePosition holds the row that request belongs to.
	 */
	private boolean isDeleting = false;
	private int deletePosition;

	private ImageView loadingView;
	private FootView footView;
	private ScrollStateListener scrollListener;

	/**
	 * The last page loaded. loadCollections sends an empty page value while this stays 1, and
	 * loadNextPage asks for page + 1.
	 */
	private int page = 1;//需要加载计数


	/**
	 * Binds each collection entry to a row with a typed title, its date and a delete control, and
	 * slides the row's front layer according to mode.
	 */
	public class MyCollectionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<PersonCollectionListDataReturn.PersonColletionListData> items = null;

		public MyCollectionAdapter(Context context,ArrayList<PersonCollectionListDataReturn.PersonColletionListData> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a 400 ms horizontal slide that keeps its end offset because fillAfter is set, so
		 * a row stays shifted after it finishes. When it ends, viewToClose is hidden if one was
		 * given. Equal from and to values hold a row still at that offset.
		 */
		private Animation createSlideAnimation(float fromXDelta,
				float toXDelta, final View viewToClose) {
			TranslateAnimation animation = new TranslateAnimation(fromXDelta,
					toXDelta, 0, 0);
			animation.setDuration(400);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator(0.8f));
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (viewToClose != null) {
						viewToClose.setVisibility(View.GONE);
					}

				}
			});
			return animation;
		}

		private final class ViewHolder {
			public RelativeLayout front;
			public TextView typeAndTitle;
			public TextView date;
			public ImageView cancelButton;
			public TextView removeButton;
		}
		// 1 普通, 2 退出编辑, 3 编辑中, 4 进入编辑
		private int mode = 1;

		/**
		 * Every mode change redraws the visible rows, and each redrawn row replays the slide for
		 * that mode.
		 */
		public void setMode(int mode) {
			this.mode = mode;
			notifyDataSetChanged();
		}
		/**
		 * Visible adapter positions captured before a mode change; getView uses lastVisible to
		 * find the final row of the redraw pass.
		 */
		private int firstVisible;
		private int lastVisible;

		public void setVisibleRange(int first, int last) {
			firstVisible = first;
			lastVisible = last;
		}

		/**
		 * Only modes 3 and 4 count as editing; mode 2, the slide out of editing, already counts as
		 * not editing.
		 */
		public boolean isInEditMode() {
			return mode == 4 || mode == 3;
		}

		// 删除后保持当前模式并刷新列表
		public void switchMode() {
			// Mode 4 becomes 3 so refreshed rows sit at the edit offset instead of sliding in
			// again. Mode 2 becomes 1 for the same reason, and mode 3 stays 3.
			if (mode == 4) {
				setMode(3);
			} else if (mode == 1
					|| mode == 2) {
				setMode(1);
			} else {
				setMode(mode);
			}
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A view is reused only when it carries a ViewHolder tag. Otherwise the row layout is
			// inflated and its children are looked up once.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.mycollection_listitem_layout, null);

				holder.front = (RelativeLayout) convertView
						.findViewById(R.id.front);

				holder.typeAndTitle = (TextView) convertView
						.findViewById(R.id.typeAndTitle_View);
				holder.date = (TextView) convertView.findViewById(R.id.collection_date);
				holder.cancelButton = (ImageView) convertView
						.findViewById(R.id.collection_cancel);
				holder.removeButton  = (TextView) convertView
						.findViewById(R.id.collection_remove);
				// 保存了表示层组件的ViewHolder保存到View中去
				convertView.setTag(holder);
			
			}

			if(items != null){
				// type stays empty when reading it throws, which falls through to the plain-title
				// branch below.
				String type = "";
				try {
					type = items.get(position).getType();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Each known type gets a short prefix. Poetry shows the author instead of a title,
				// and unknown types show the bare title.
				if(type.equals("music")){
					holder.typeAndTitle.setText("歌: " + items.get(position).getInfos().getTitle());
				}else if(type.equals("article")){
					holder.typeAndTitle.setText("文: " + items.get(position).getInfos().getTitle());
				}else if(type.equals("poetry")){
					holder.typeAndTitle.setText("诗: " + items.get(position).getInfos().getAuthor() + "的语录");
				}else if(type.equals("video")){
					holder.typeAndTitle.setText("影: " + items.get(position).getInfos().getTitle());
				}else if(type.equals("image")){
					holder.typeAndTitle.setText("图: " + items.get(position).getInfos().getTitle());
				}else if(type.equals("topic")){
					holder.typeAndTitle.setText("话题:" + items.get(position).getInfos().getTitle());
				}else if(type.equals("thread")){
					holder.typeAndTitle.setText("帖子:" + items.get(position).getInfos().getTitle());
				}else{
					holder.typeAndTitle.setText(items.get(position).getInfos().getTitle());
				}
				try {
					holder.date.setText(items.get(position).getInfos().getDate());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            //夜间模式处理
			if(SharePreferenceUtil.getReadMode(getAppContext())==202){
				// Read mode 202 takes night colors. In day mode only the front background is
				// reset; the remove area and the text colors are not set here.
				convertView.findViewById(R.id.collection_re_remove_edit).setBackgroundColor(getAppContext().getResources().getColor(R.color.app_bg_night));
				holder.front.setBackgroundColor(getAppContext().getResources().getColor(R.color.app_bg_night));
				holder.typeAndTitle.setTextColor(getAppContext().getResources().getColor(R.color.gray_night));
				holder.date.setTextColor(getAppContext().getResources().getColor(R.color.gray_night));
			}else{
				holder.front.setBackgroundColor(getAppContext().getResources().getColor(R.color.app_bg_day));
			}
			// The swipe remove button gets a listener bound to this position only outside edit
			// mode. Setting the listener on every draw keeps a recycled view's click tied to its
			// current row.
			if (!isInEditMode()) {
				holder.removeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestDelete(position);
					}
				});
			}
			if (mode == 4
					|| mode == 3) {
				holder.cancelButton.setVisibility(View.VISIBLE);
				// In both edit modes the cancel button also deletes this row.
				holder.cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestDelete(position);
					}
				});
			}

			// 删除按钮
			if (mode == 1) {
				// Mode 1 hides the cancel button at once. In mode 2 it stays visible until the
				// slide back ends and createSlideAnimation hides it.
				holder.cancelButton.setVisibility(View.GONE);
			} else {
				holder.cancelButton.setVisibility(View.VISIBLE);
			}

			// The edit offset is 40 dp. Mode 1 holds at 0, mode 2 slides from 40 dp back to 0,
			// mode 3 holds at 40 dp, and mode 4 slides from 0 out to 40 dp. Mode 1 still runs a
			// zero slide so a recycled row loses any offset left behind by fillAfter.
			switch (mode) {
			case 1:
	
				holder.front.startAnimation(this.createSlideAnimation(0, 0, null));

				break;
			case 2:
				
				holder.front.startAnimation(this.createSlideAnimation(
						StringUtil.dpToPx(getApplicationContext(),40), 0, holder.cancelButton));
				break;
			case 3:
				float rPadding = StringUtil.dpToPx(getApplicationContext(),40);
				holder.front.startAnimation(this.createSlideAnimation(rPadding,
						rPadding, null));
				break;
			case 4:
				
				holder.front.startAnimation(this.createSlideAnimation(0,
						StringUtil.dpToPx(getApplicationContext(),40), null));
				break;
			}
			
			// Once the last visible row has been drawn, the one-shot modes settle (4 to 3, 2 to
			// 1). Later redraws from scrolling then don't replay the slide. A lastVisible of 0
			// never triggers this; a last visible footer counts as the last row.
			if (lastVisible != 0 && position == Math.min(lastVisible, getCount() - 1)) {
				// 操作之后及时改变模式，避免重复操作
				if (mode == 4) {
					// Assigned directly rather than through setMode, so no further
					// notifyDataSetChanged pass starts. For example, lastVisible 5 with 3 items
					// gives min(5, 2) = 2, so drawing row 2 settles the mode.
					mode = 3;
				} else if (mode == 2) {
					mode = 1;
				}
			}

			return convertView;
		}
	}
	
	/**
	 * Adds the footer before setAdapter, which older Android ListView versions require. The new
	 * adapter is given the same collections list.
	 */
	private void initListView(){
		listView = (SwipeListView) findViewById(R.id.collections_listview);
		listView.setOnItemClickListener(this);
		listView.setSwipeListViewDeleteListener(this);
		footView = new FootView(getAppContext());
		scrollListener = new ScrollStateListener(this);
		listView.setOnScrollListener(scrollListener);

		listView.addFooterView(footView);

		adapter = new MyCollectionAdapter(this,collections);

		
		listView.setAdapter(adapter);
		// savedNightMode comes from the base activity; 202 selects night colors here, as it does
		// in getView.
		if (savedNightMode == 202) {
			applyNightColors();
		}

	}

	/**
	 * 请求收藏列表
	 */
	private void loadCollections(){
		// On success with a non-null list, the first page replaces collections outright, so
		// calling this again does not duplicate rows.
		showLoading();
		CollecitionCom.getCollectionList(CollectionActivity.this, "",
				new Response.Listener<PersonCollectionListDataReturn>() {
					@Override
					public void onResponse(PersonCollectionListDataReturn pcldr) {
						hideLoading();

						if(pcldr.isSuccess()){

							if(pcldr.getData().getList() != null){
								collections.clear();
								for(int i = 0;i<pcldr.getData().getList().size();i++){
									collections.add(pcldr.getData().getList().get(i));
								}
								// When total is 1 or less there is nothing more to page in, so the
								// footer is marked as done and removed.
								if (pcldr.getData().getTotal() <= 1) {
									//不在加载
									footView.setLoadState(FootView.LoadState.LOADNOMORE);
									listView.removeFooterView(footView);
								}
								// sendMusicPlayList runs after the list is filled because it
								// writes each music entry's musicListIndex. HomePageSingleActivity
								// later passes that index to the music page.
								updateEditButton(collections.size());
                                adapter.notifyDataSetChanged();

								sendMusicPlayList();
							}
						}else{
						    showToast(pcldr.getError_msg());
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						hideLoading();
						isDeleting = false;
						showToast(R.string.http_error);
					}
				});
	}

	//获取后续页面
	private void loadNextPage(){
		// page advances only after a successful, non-null list, so a failed request asks for the
		// same page again next time.
		footView.setLoadState(FootView.LoadState.LOADSTART);
		CollecitionCom.getCollectionList(CollectionActivity.this, page + 1 + "",
				new Response.Listener<PersonCollectionListDataReturn>() {
					@Override
					public void onResponse(PersonCollectionListDataReturn pcldr) {
						footView.setLoadState(FootView.LoadState.LOADCOMPLETE);
						if(pcldr.isSuccess()){
							
							if(pcldr.getData().getList() != null) {
								int size = pcldr.getData().getList().size();
								for (int i = 0; i < size; i++) {
									collections.add(pcldr.getData().getList().get(i));
								}
								page = page + 1;
								// With total 3, loading page 2 gives 3 <= 2, which is false.
								// Loading page 3 gives 3 <= 3, which is true, so the footer goes.
								if (pcldr.getData().getTotal() <= page) {
									//不在加载
									footView.setLoadState(FootView.LoadState.LOADNOMORE);
									listView.removeFooterView(footView);
								}

								adapter.notifyDataSetChanged();

								sendMusicPlayList();
							}

						}else{
						    showToast(pcldr.getError_msg());
						}

						// Both the response and error callbacks end by clearing the scroll
						// listener's loading flag.
						scrollListener.setLoading(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

						footView.setLoadState(FootView.LoadState.LOADCOMPLETE);
						scrollListener.setLoading(false);
						showToast(R.string.http_error);
					}
				});
	}

	//发送音乐列表
	private void sendMusicPlayList(){
		// Music entries are numbered by their order among music entries only. For example, types
		// article, music, poetry, music get musicListIndex 0 and 1. No broadcast is sent when
		// there are no music entries.
		if(collections != null && collections.size() > 0){
			ArrayList<MusicInfo> mList = new ArrayList<MusicInfo>();
			
			int size = collections.size();
			PersonCollectionListDataReturn.PersonColletionListData tmpInfo;
			for(int i = 0;i < size;i++){
				tmpInfo = collections.get(i);
				if(tmpInfo != null){
					if("music".equals(tmpInfo.getType()) ){
						tmpInfo.setMusicListIndex(mList.size());//音乐列表序列号
						mList.add(toMusicInfo(tmpInfo.getInfos()));
					}
				}
			}
			//broadcast
			if(mList.size() > 0){
				// The whole music list is sent each time, tagged with where = collection.
				Intent intent = new Intent("cc.raltanix.backtopast.ACTION_PLAY_ITEM");
				intent.putExtra("musicList", mList);
				intent.putExtra("where","collection");
				CollectionActivity.this.sendBroadcast(intent);
			}
		}
	}
	
	private MusicInfo toMusicInfo(HomePageDataBean.ItemData.Info info){
		// Returns null for null info; otherwise each field is copied one to one onto MusicInfo.
		MusicInfo mInfo = null;
		if(info != null){
			mInfo = new MusicInfo();
			mInfo.setId(info.getId());
			mInfo.setMusicName(info.getTitle());
			mInfo.setMusicThumb(info.getThumb());
			mInfo.setMusicUri(info.getMp3());
			mInfo.setSongerName(info.getAuthor());
			mInfo.setHeight(info.getHeight());
			mInfo.setWidth(info.getWidth());
		}
		return mInfo;
	}
	/**
	 * 请求删除收藏
	 */
	private void requestDelete(int position){
		// Taps while an unfavorite request is in flight are ignored. The position is kept for the
		// response callback.
		if(!isDeleting){
			isDeleting = true;
			deletePosition = position;
			deleteCollection(collections.get(position));
		}
	}
	private void deleteCollection(final PersonCollectionListDataReturn.PersonColletionListData tmpCollecitonData){
		if(tmpCollecitonData != null){
			// Unfavorites by the entry's type and info id. Only the row is dismissed here;
			// collections itself changes only in onItemDeleted.
			ActionCom.unfavoriteContent(CollectionActivity.this, tmpCollecitonData.getType(),
					tmpCollecitonData.getInfos().getId(), "",
					new Response.Listener<ActionBean>() {
						@Override
						public void onResponse(ActionBean actionBean) {
							isDeleting = false;

							if (actionBean.isSuccess()) {
								//删除成功
								showToast("删除成功");

								listView.dismissItem(deletePosition);
							} else {
								showToast(actionBean.getError_msg());
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							isDeleting = false;
							showToast(R.string.http_error);
						}
					});
		}
	}

	/**
	 * 收藏删除成功后的回调
	 */
	private void onCollectionRemoved(PersonCollectionListDataReturn.PersonColletionListData collection){
		// Rebuilds and rebroadcasts the music list, so the remaining music entries are numbered
		// again from 0.
		sendMusicPlayList();
	}

	//收藏删除更新编辑按钮
	private void updateEditButton(int size){
		// With no entries the edit button is dimmed and made unclickable. onCreate calls this with
		// 0, so editing stays off until a load brings rows.
		if(size == 0){

			getRightTextView().setTextColor(
					getResources().getColor(
							NightModeUtils.getInstance().choose(
									R.color.gray_day_light_light,
									R.color.gray_night_light)));
			getRightTextView().setClickable(false);
		}else{

			getRightTextView().setTextColor(
					getResources().getColor(
							NightModeUtils.getInstance().choose(
									R.color.gray_day, R.color.gray_night)));
			getRightTextView().setClickable(true);
		}
	}

	@Override
	public void onRefresh() {
		//不使用
	}

	@Override
	public void onLoadMore() {
		loadNextPage();
	}

	@Override
	public void onRefreshDone() {
        //不使用
	}
	
	@Override
	public void onItemDeleted(int position, View view) {
		// The entry is read before removal so its id and type can still be posted in the
		// ShareEvent and passed to onCollectionRemoved.
		PersonCollectionListDataReturn.PersonColletionListData deletedItem = this.collections.get(position);
		ShareEvent.post(deletedItem.getInfos().getId(), deletedItem.getInfos().getType(), -1);
		this.collections.remove(position);
        updateEditButton(collections.size());
		// Open swipe rows are closed and the visible range is captured before switchMode redraws,
		// so the settle check in getView uses the current last row.
		listView.closeAllItems();

		adapter.setVisibleRange(listView.getFirstVisiblePosition(),
				listView.getLastVisiblePosition());
		adapter.switchMode();
		onCollectionRemoved(deletedItem);
	}
	
	
	@Override
	protected void applyNightColors() {
		super.applyNightColors();
		Resources res = getResources();
		setLeftIcon(NightModeUtils.getInstance().getBackgroundRes());
		// Night mode swaps the list divider for its night drawable and resets its height.
		listView.setDivider(res.getDrawable(R.drawable.drawable_line_night));
		listView.setDividerHeight(res
				.getDimensionPixelSize(R.dimen.line_height));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initListView looks up its views. initListView must run
		// before loadCollections, whose callbacks use footView, listView and adapter.
		setTitleBarContent(R.layout.mycollection_activity_layout);
		setTitleText(getResources().getString(R.string.common_collect));
		setRightText(getResources().getString(
				R.string.common_edit));
		setLeftIcon(NightModeUtils.getInstance().getBackgroundRes());
		showTitleLine();
        updateEditButton(0);
		initListView();
		loadCollections();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtils.releaseImageView(loadingView);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Clicks are ignored while a row is swiped open or the list is in edit mode. The size
		// check drops the footer row, whose position equals collections.size().
		if (!listView.hasOpenedItem() && !adapter.isInEditMode() ) {
			if (position < collections.size()){
				PersonCollectionListDataReturn.PersonColletionListData tmpCollectionData = collections.get(position);
				//跳转到详情页
				if(tmpCollectionData != null){
					Intent intent = new Intent(CollectionActivity.this,
							HomePageSingleActivity.class);
					// The entry travels as a Serializable extra, including the musicListIndex set
					// by sendMusicPlayList. isStartForClickThumb is not set here, so the detail
					// page reads it as false.
					intent.putExtra("homePageData", collections.get(position));
					intent.putExtra("isCanScroll", false);
					startActivity(intent);
				}

			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRightClick() {
		super.onRightClick();
		// Leaving edit mode: mode 2 slides rows back, swipe is enabled again and the button reads
		// edit again. The visible range is set before setMode so getView can settle mode 2 to 1 on
		// the last row.
		if (true == adapter.isInEditMode()) {
			// edit模式--->完成
			adapter.setVisibleRange(listView.getFirstVisiblePosition(),
					listView.getLastVisiblePosition());
			adapter.setMode(2);
			listView.setSwipeEnable(true);
			setRightText(getResources().getString(
					R.string.common_edit));
		} else {
			// With a row swiped open, the first tap only closes it; a later tap enters mode 4 with
			// swipe disabled.
			if (listView.hasOpenedItem()) {
				listView.resetSwipeActions();
			} else {
				// 完成-->删除模式,编辑取消
				adapter.setVisibleRange(listView.getFirstVisiblePosition(),
						listView.getLastVisiblePosition());
				adapter.setMode(4);
				listView.setSwipeEnable(false);
				setRightText(getResources().getString(
						R.string.common_canal));
			}
		}

	}

	@Override
	protected void onLeftClick() {
		super.onLeftClick();
		finish();
	}
	
	
	 protected void showLoading() {
	        // The view is looked up again on each call. Its drawable is cast to AnimationDrawable,
	        // so R.drawable.loading must be an animation drawable.
	        loadingView = (ImageView) findViewById(R.id.collections_loading);
	        loadingView.setImageResource(R.drawable.loading);
	        loadingView.setVisibility(View.VISIBLE);
	        ((AnimationDrawable) loadingView.getDrawable()).start();
	    }

	    protected void hideLoading() {
	        loadingView.setVisibility(View.GONE);
	    }
}

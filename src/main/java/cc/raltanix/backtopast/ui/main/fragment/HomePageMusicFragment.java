/*
 * Shows one music item of the home page: cover image, title, author, like and share counts, and a
 * play button that mirrors the shared MusicPlayerService. onCreate reads the item from the
 * fragment arguments, registers a receiver for play-change broadcasts and subscribes to EventBus;
 * onCreateView, which needs that item, then binds it to the views. Play-button clicks broadcast
 * play, pause or play-at-position requests and pass this fragment's loading text and progress bar
 * to the service. refreshPlayState runs on resume and on each play-change broadcast, and rebuilds
 * the button state from the service. onDestroy undoes both registrations and releases the images.
 */
package cc.raltanix.backtopast.ui.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.raltanix.backtopast.Constants.MatchBoxInfos;
import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.HomePageDataBean;
import cc.raltanix.backtopast.services.music.MusicPlayerService;
import cc.raltanix.backtopast.utils.CommonUtils;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.utils.imageloader.HchImageView;
import cc.raltanix.backtopast.view.LoadingTextView;
import cc.raltanix.backtopast.view.event.HomePageLikeEvent;
import cc.raltanix.backtopast.view.sharepopwin.ShareEvent;

import de.greenrobot.event.EventBus;

public class HomePageMusicFragment extends BaseHomePageFragment implements View.OnClickListener {

	/**
	 * Margin passed through dp() and taken off the screen width to size the cover image.
	 */
	private static int imageMarginDp = 50;
	private TextView titleText;
	private TextView authorText;
	private TextView likeCountText;
	private TextView shareCountText;

	private LinearLayout likeLayout;
	private LinearLayout shareLayout;
	
	private ImageView likeIcon;
	private ImageView shareIcon;
	private ImageView lineImage;

	/**
	 * Index sent to the player with ACTION_PLAY_POSITION; stays -1 when the arguments carry no
	 * musicUrlIndex.
	 */
	private int playPosition;
	/**
	 * Its tag holds the play state, 1 to 4, that onPlayButtonClicked switches on; updatePlayButton
	 * is the only place that sets it.
	 */
	private ImageButton playButton;
	
	private LoadingTextView loadingText;
	private ProgressBar progressBar;

	//广播接收器
	private UpdateUIReceiver updateReceiver;

	/* 自定义更新UI广播接收器内部类 */
	public class UpdateUIReceiver extends BroadcastReceiver {
						
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only play-change broadcasts refresh the button; the filter registered in onCreate(Bundle)
			// carries no other action.
			if (intent.getAction().equals("cc.raltanix.backtopast.ACTION_PLAY_CHANGE")) {
				refreshPlayState();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = NightModeUtils.getInstance().createThemedInflater(getContext()).inflate(R.layout.fragment_homepage_music_layout, container, false);
		imageWidth = MatchBoxInfos.DeviceInfomation.getScreenWidth(getContext()) - dp(imageMarginDp);

		imageView = (HchImageView) rootView.findViewById(R.id.himg_music_thumb);
		
		playButton = (ImageButton) rootView.findViewById(R.id.btn_play);
		playButton.setOnClickListener(this);
		
		likeCountText = (TextView) rootView.findViewById(R.id.tv_like);
		// Counts are shown as the strings the item carries; the event handlers later parse this
		// text back to adjust it by one.
		likeCountText.setText(itemInfo.getHeart());

		shareCountText = (TextView) rootView.findViewById(R.id.tv_share);
		shareCountText.setText(itemInfo.getForward());
		
		shareIcon = (ImageView) rootView.findViewById(R.id.img_share);
		
		likeLayout = (LinearLayout) rootView.findViewById(R.id.ly_like);
		likeLayout.setOnClickListener(this);

		shareLayout = (LinearLayout) rootView.findViewById(R.id.ly_share);
		shareLayout.setOnClickListener(this);

		lineImage = (ImageView) rootView.findViewById(R.id.img_line);
		lineImage.setVisibility(View.GONE);

		// In the collection mode, like and share are INVISIBLE, so they still take their space in
		// the layout.
		if (!canScroll) {
			likeLayout.setVisibility(View.INVISIBLE);
			shareLayout.setVisibility(View.INVISIBLE);
		}

		likeIcon = (ImageView) rootView.findViewById(R.id.img_like);

		updateLikeIcon(itemInfo.getIs_zan());
		
		progressBar = (ProgressBar) rootView.findViewById(R.id.proBar_music);
		loadingText = (LoadingTextView) rootView.findViewById(R.id.tv_loading);
		
		titleText = (TextView) rootView.findViewById(R.id.tv_music_title);
		titleText.setText(itemInfo.getTitle().trim());
		
		authorText = (TextView) rootView.findViewById(R.id.tv_music_author);
		authorText.setText(itemInfo.getAuthor().trim());

		loadImage();
		
		return rootView;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		// Must run before onCreateView, which reads the itemInfo, canScroll and position set here.
		itemInfo = (HomePageDataBean.ItemData.Info) bundle.getSerializable("homePageMusicData");
		canScroll = bundle.getBoolean("isCanScroll", true);
		position = bundle.getInt("position");
		playPosition = bundle.getInt("musicUrlIndex", -1);

		//注册自定义动态广播消息
		IntentFilter filter = new IntentFilter();
		filter.addAction("cc.raltanix.backtopast.ACTION_PLAY_CHANGE");
		updateReceiver = new UpdateUIReceiver();
		// Registered on the activity and unregistered in onDestroy, so the receiver stays active
		// from create to destroy, not only while the page is visible.
		getActivity().registerReceiver(updateReceiver, filter);		

		//注册EventBus
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop() {
		//清除缩略图的标记
		imageView.setTag(R.id.tag_thumb, "");
		super.onStop();
	}	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.ly_like:
				// Stays disabled until a HomePageLikeEvent arrives; onEvent re-enables it for any
				// such event, even a null one or one for another item.
				likeLayout.setClickable(false);
				toggleLike(position, "music", itemInfo.getId(), itemInfo.getIs_zan());
				break;
			case R.id.ly_share:
				callback.onPageCallback(position, "music");
				
				break;
			case R.id.btn_play:
				onPlayButtonClicked();
				break;
		}
	}

	/**
	 * 收到点赞状态
	 * @param event
	 */
	public void onEvent(HomePageLikeEvent event) {
		// The count is read back from the TextView and moved by one: text 12 with state 1 becomes
		// 13 and the icon turns to the liked heart. States other than 0 or 1, and other ids,
		// change nothing but the clickable flag.
		if(event != null){
			int status = event.getLikeState();
			String id = event.getId();
			
			if (itemInfo.getId().equalsIgnoreCase(id)) {
				if(status == 1) {
					int newLikeCount = StringUtil.parseIntSafe(likeCountText.getText().toString()) + 1;
					likeCountText.setText(newLikeCount + "");
					
					itemInfo.setIs_zan(1);
					updateLikeIcon(1);
				} else if(status == 0) {
					int newLikeCount = StringUtil.parseIntSafe(likeCountText.getText().toString()) - 1;
					likeCountText.setText(newLikeCount + "");
					
					itemInfo.setIs_zan(0);
					updateLikeIcon(0);
				}
			}
		}
		
		likeLayout.setClickable(true);
	}
	
	/**
	 * 收到分享状态
	 * @param event
	 */
	public void onEvent(ShareEvent event) {
		int status = event.getAction();
		String mId = event.getId();
		
		// Status 1 and -1 set is_fav to 1 or 0 and move the share count up or down; status 0
		// raises the count without touching is_fav. With text 7, status -1 yields 6. Blank or
		// non-matching ids are ignored.
		if(!StringUtil.isBlank(mId)){  
			if(mId.equals(itemInfo.getId())){  //收到点击的分享监听状态
					try{
						if(status == 1) {
							itemInfo.setIs_fav(1);
							int newForwardCount = StringUtil.parseIntSafe(shareCountText.getText().toString()) + 1;
							shareCountText.setText(newForwardCount + "");
						} else if(status == -1) {
							itemInfo.setIs_fav(0);
							int newForwardCount = StringUtil.parseIntSafe(shareCountText.getText().toString()) - 1;
							shareCountText.setText(newForwardCount + "");
						}else if(status == 0){
							int newForwardCount = StringUtil.parseIntSafe(shareCountText.getText().toString()) + 1;
							shareCountText.setText(newForwardCount + "");
						}
					}catch(Exception e){
						
					}
			}
		}
	}
	
	/**
	 * Starts the track at playPosition. The where extra is homepage when canScroll is true, else
	 * collection. The service gets this fragment's loading text and progress bar, and the button
	 * moves to state 2 (loading, stop image).
	 */
	private void sendPlayPositionBroadcast(){
		//向播放器service传送点击广播事件
		Intent intent = new Intent("cc.raltanix.backtopast.ACTION_PLAY_POSITION");
		intent.putExtra("position", playPosition);
		intent.putExtra("where", canScroll ? "homepage" : "collection");  //主页点击或收藏
		getActivity().sendBroadcast(intent);
		MusicPlayerService.setLoadingView(loadingText);
		MusicPlayerService.setProgressBar(progressBar);
		updatePlayButton(2);
	}

	/**
	 * Sends the same ACTION_PLAY_BUTTON as sendPauseBroadcast; only the local state differs, here
	 * 1 (playing, stop image).
	 */
	private void sendPlayBroadcast(){
		//通知服务去暂停或开始播放
		Intent intent = new Intent("cc.raltanix.backtopast.ACTION_PLAY_BUTTON");
		getActivity().sendBroadcast(intent);
		updatePlayButton(1);
		loadingText.stop();
	}
	
	/**
	 * Leaves the button in state 3 (paused, play image) after sending the toggle request.
	 */
	private void sendPauseBroadcast(){
		//通知服务去暂停或开始播放
		Intent intent = new Intent("cc.raltanix.backtopast.ACTION_PLAY_BUTTON");
		getActivity().sendBroadcast(intent);
		updatePlayButton(3);
		loadingText.stop();
	}
	
	private void onPlayButtonClicked(){
		if(playButton == null) return;
		try	{
			//按钮的tag保存当前的播放按钮状态
			switch((Integer)playButton.getTag()){
			case 1:
				sendPauseBroadcast();
				break;
			case 2:
				sendPauseBroadcast();
				break;
			case 3:
				sendPlayBroadcast();
				break;
			case 4:
				sendPlayPositionBroadcast();
				break;
			}
		} catch(Exception e) {
		   e.printStackTrace();
		}
	}

	/**
	 * States 1 and 2 show the stop image, and 3 and 4 the play image. The tag is set even when
	 * savedNightMode is neither 201 nor 202, and the background then stays unchanged.
	 */
	private void updatePlayButton(int state){
		//201：日间模式，202：夜间模式
		switch(state){
		case 1:
		case 2:
			playButton.setTag(state);
			if(savedNightMode == 202) {
				playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_stopbtn_night));
			} else if(savedNightMode == 201) {
				playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_stopbtn));
			}
			break;
		case 3:
		case 4:
			playButton.setTag(state);
			if(savedNightMode == 202) {
				playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_playbtn_night));
			} else if(savedNightMode == 201) {
				playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.music_playbtn));
			}
			break;			
		}
	}

	private void refreshPlayState(){				
		// The button follows the service only when playback has started and the current track has
		// this item's id; otherwise it resets to state 4 with zero progress. If playing, loading
		// and paused are all false, only the view hand-off happens.
		if(MusicPlayerService.playStarted 
				&& MusicPlayerService.isCurrentMusic(itemInfo.getId())){
			// Passes this fragment's views to the service again, as sendPlayPositionBroadcast
			// does.
			MusicPlayerService.setLoadingView(loadingText);
			MusicPlayerService.setProgressBar(progressBar);
			
			if(MusicPlayerService.isPlaying()){								
				loadingText.stop();
				updatePlayButton(1);
			}else if(MusicPlayerService.isLoading()){
				loadingText.start();
				updatePlayButton(2);
			}else if(MusicPlayerService.isPaused()){
				loadingText.stop();
				updatePlayButton(3);
			}
		}else{
			loadingText.stop();
			progressBar.setProgress(0);
			updatePlayButton(4);
		}
	}

	/**
	 * The unliked heart follows savedNightMode (201 or 202), while the liked heart is the same in
	 * both modes. Any other isZan value leaves the icon as it is.
	 */
	private void updateLikeIcon(int isZan) {
		switch (isZan) {
		case 0:{
			if(savedNightMode == 201) {
				likeIcon.setImageResource(R.drawable.action_heart_unlike);
			} else if(savedNightMode == 202) {
				likeIcon.setImageResource(R.drawable.action_heart_unlike_night);
			}
			
			break;
		}
		case 1:
			likeIcon.setImageResource(R.drawable.action_heart_like);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// This re-reads the service state so the button matches it each time onResume() runs.
		refreshPlayState();

		// refreshPlayState above still draws with the previous savedNightMode; saveNightMode runs
		// only afterwards, and only when isNightModeChanged() reports a change.
		if(isNightModeChanged()) {
			saveNightMode();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if(updateReceiver != null) {
			getActivity().unregisterReceiver(updateReceiver);
		}
		// 取消注册EventBus
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		progressBar = null;
		loadingText = null;
		
		CommonUtils.releaseImageView(likeIcon);
		CommonUtils.releaseImageView(shareIcon);
		CommonUtils.releaseImageView(lineImage);
		CommonUtils.releaseImageView(playButton);
		
		imageView.getImageHolder().recycleImage();
	}

}

/*
 * Shows one poetry item of the home page in a scrolling view with its cover image, like count and
 * share count. onCreate reads the item, canScroll and position from the fragment arguments and
 * subscribes to EventBus. onCreateView binds them to the views and loads the image through
 * loadImageTagged. Like and share taps go to toggleLike and the page callback, and the
 * HomePageLikeEvent and ShareEvent handlers update the counts and icon for the matching item id.
 * onDestroy unsubscribes and releases the images.
 */
package cc.raltanix.backtopast.ui.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.raltanix.backtopast.Constants.MatchBoxInfos;
import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.HomePageDataBean;
import cc.raltanix.backtopast.utils.CommonUtils;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.utils.imageloader.HchImageView;
import cc.raltanix.backtopast.view.MyScrollView;
import cc.raltanix.backtopast.view.event.HomePageLikeEvent;
import cc.raltanix.backtopast.view.sharepopwin.ShareEvent;

import de.greenrobot.event.EventBus;

public class HomePagePoetryFragment extends BaseHomePageFragment implements View.OnClickListener {

	/**
	 * Margin taken through dp() from the screen width to size the cover; smaller than the music
	 * page's 50.
	 */
	private static int imageMarginDp = 30;

	TextView likeCountText;
	TextView shareCountText;

	private MyScrollView scrollView;
	
	private LinearLayout likeLayout;
	private LinearLayout shareLayout;

	private ImageView likeIcon;
	private ImageView shareIcon;
	private ImageView lineImage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {

		View rootView = NightModeUtils.getInstance().createThemedInflater(getContext()).inflate(R.layout.fragment_homepage_poetry_layout, container, false);

		imageWidth = MatchBoxInfos.DeviceInfomation.getScreenWidth(getContext()) - dp(imageMarginDp);
		
		imageView = (HchImageView) rootView.findViewById(R.id.himg_poetry_thumb);
		scrollView = (MyScrollView) rootView.findViewById(R.id.homepage_poetry_scrollview);
		scrollView.setVerticalScrollBarEnabled(true);

		likeCountText = (TextView) rootView.findViewById(R.id.tv_like);
		likeCountText.setText(itemInfo.getHeart());
		
		shareCountText = (TextView) rootView.findViewById(R.id.tv_share);
		shareCountText.setText(itemInfo.getForward());
		
		shareLayout = (LinearLayout) rootView.findViewById(R.id.ly_share);
		shareLayout.setOnClickListener(this);

		lineImage = (ImageView) rootView.findViewById(R.id.img_line);

		likeLayout = (LinearLayout) rootView.findViewById(R.id.ly_like);
		likeLayout.setOnClickListener(this);

		LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(R.id.ly_bottom_layout);
		
		// Unlike the music page, the collection mode uses GONE, so like and share take no space.
		if (!canScroll) {
			likeLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
		}

		likeIcon = (ImageView) rootView.findViewById(R.id.img_like);
		updateLikeIcon(itemInfo.getIs_zan());
		
		shareIcon = (ImageView) rootView.findViewById(R.id.img_share);
		
		loadImageTagged();  //标记加载图片

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		// Must run before onCreateView, which reads itemInfo; the argument key differs from the
		// music page's homePageMusicData.
		itemInfo = (HomePageDataBean.ItemData.Info) bundle.getSerializable("homePagePoetryData");
		canScroll = bundle.getBoolean("isCanScroll", true);
		position = bundle.getInt("position");

		//注册EventBus
		EventBus.getDefault().register(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ly_like:
			// Re-enabled by the next HomePageLikeEvent, whatever its id.
			likeLayout.setClickable(false);
			toggleLike(position, "poetry", itemInfo.getId(), itemInfo.getIs_zan());
			break;
		case R.id.ly_share:
			callback.onPageCallback(position, "poetry");
			break;
		}
	}
	
	/**
	 * 收到点赞状态
	 * @param event
	 */
	public void onEvent(HomePageLikeEvent event) {
		// The counter text is parsed and moved by one: 3 with state 0 becomes 2 and the heart goes
		// back to the unliked image. Unknown states and other ids change nothing but the clickable
		// flag.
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
		
		// Status 1 and -1 also set is_fav to 1 or 0; status 0 only adds one to the count. Blank or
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
	 * 根据点赞状态决定点赞图标的样式
	 * @param isZan 0：未点赞，1：点赞过
	 */
	private void updateLikeIcon(int isZan) {
		// The liked heart is one image in both modes, while the unliked one follows
		// savedNightMode. Other modes or isZan values leave the icon unchanged.
		switch(isZan) {
		case 0:
			//201：日间模式，202：夜间模式
			if(savedNightMode == 201) {
				likeIcon.setImageResource(R.drawable.action_heart_unlike);
			} else if(savedNightMode == 202) {
				likeIcon.setImageResource(R.drawable.action_heart_unlike_night);
			}
			
			break;
		case 1:
			likeIcon.setImageResource(R.drawable.action_heart_like);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// 取消注册EventBus
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		CommonUtils.releaseImageView(likeIcon);
		CommonUtils.releaseImageView(shareIcon);
		CommonUtils.releaseImageView(lineImage);

		imageView.getImageHolder().recycleImage();
	}
}

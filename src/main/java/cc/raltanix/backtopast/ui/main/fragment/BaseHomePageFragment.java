/*
 * Shared base for the fragment that shows one home page entry. Subclasses set itemInfo, imageView
 * and imageWidth, then call loadImage or loadImageTagged, which fix the image width and scale its
 * height by the entry's own aspect ratio. A tap on the image launches ScanPhotoSingleActivity with
 * the thumbnail URL, unless a subclass replaces imageClickListener. toggleLike sends a like or
 * unlike request and reports the outcome through HomePageLikeEvent, so subscribed pages can
 * update. The hosting activity becomes callback when it implements IHomePageCallBack; otherwise
 * callback stays null.
 */
package cc.raltanix.backtopast.ui.main.fragment;

import android.app.Activity;
import android.text.TextUtils;

import cc.raltanix.backtopast.Constants.MatchBoxInfos;
import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.ActionBean;
import cc.raltanix.backtopast.models.HomePageDataBean;
import cc.raltanix.backtopast.network.com.homepage.ActionCom;
import cc.raltanix.backtopast.ui.base.BaseFragment;
import cc.raltanix.backtopast.ui.main.ScanPhotoSingleActivity;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.utils.imageloader.HchImageClickListener;
import cc.raltanix.backtopast.utils.imageloader.HchImageHolder;
import cc.raltanix.backtopast.utils.imageloader.HchImageView;
import cc.raltanix.backtopast.utils.imageloader.IHomePageCallBack;
import cc.raltanix.backtopast.view.event.HomePageLikeEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 主页一个页面的基类
 */
public abstract class BaseHomePageFragment extends BaseFragment {
	/**
	 * The entry shown on this page; onDestroy sets it to null.
	 */
	protected HomePageDataBean.ItemData.Info itemInfo;
	protected IHomePageCallBack callback;
	protected HchImageView imageView;
	protected boolean canScroll = true;

	/**
	 * Target display width in pixels. Subclasses must set it before loading the image, because
	 * getImageHeight scales from it.
	 */
	public int imageWidth;
	protected String itemId;
	protected int position;
	/** 点击图片时的响应 **/
	public HchImageClickListener imageClickListener = new HchImageClickListener() {

		@Override
		public void onImageClick(String imageUrl, String originalUrl) {
			// The imageUrl is passed as both the URL and the cache key. The originalUrl argument is not
			// used here.
			openImage(imageUrl, imageUrl);
		}
	};

	private void openImage(String originUrl, String cacheImageKey) {
		ScanPhotoSingleActivity.launch(getActivity(), originUrl, cacheImageKey);
	}

	/**
	 * Does nothing when there is no entry or no thumbnail; imageView must already be assigned.
	 */
	public void loadImage() {
		if (itemInfo == null || TextUtils.isEmpty(itemInfo.getThumb())) {
			return;
		}
		HchImageHolder hi = new HchImageHolder();
		hi.imageUrl = itemInfo.getThumb();
		hi.originalUrl = itemInfo
				.getTitle();
		hi.width = imageWidth;
		hi.height = getImageHeight();
		imageView.setImage(hi,
				MatchBoxInfos.ImageLoaderOptions.getDisplayOptions(), imageClickListener);
		imageView.reload();
	}

	/**
	 * Same as loadImage, except that setPoetryTag is applied to the view before the image is set.
	 */
	public void loadImageTagged() {
		if (itemInfo == null || TextUtils.isEmpty(itemInfo.getThumb())) {
			return;
		}
		HchImageHolder hi = new HchImageHolder();
		hi.imageUrl = itemInfo.getThumb();
		hi.originalUrl = itemInfo
				.getTitle();
		hi.width = imageWidth;
		hi.height = getImageHeight();
		imageView.setPoetryTag();
		imageView.setImage(hi,
				MatchBoxInfos.ImageLoaderOptions.getDisplayOptions(), imageClickListener);
		imageView.reload();
	}

	// 根据预设宽度计算实际高度
	public int getImageHeight() {
		// The height stays equal to imageWidth (a square) when itemInfo is null or either parsed
		// dimension is 0. Example: imageWidth 1000 with an 800x600 entry gives (1000 / 800) * 600
		// = 750.
		int height = imageWidth;
		if (itemInfo == null) {

		} else {
			int itemWidth = StringUtil.parseIntSafe(itemInfo.getWidth());
			if (itemWidth == 0) {
			} else {
				int itemHeight = StringUtil
						.parseIntSafe(itemInfo.getHeight());
				if (itemHeight == 0) {
				} else {
					// The float cast keeps the fraction of the ratio; integer division would turn
					// 1000 / 800 into 1 and give a height of 600.
					height = (int) (((float) imageWidth / itemWidth) * itemHeight);
				}
			}
		}
		return height;
	}

	public void toggleLike(final int position, final String source,
			final String id, int isZan) {
		this.position = position;
		itemId = id;
		// An isZan of 0 sends a like, and any other value sends an unlike. On success a
		// HomePageLikeEvent is posted so the pages update their counts; on failure one that only
		// lets the pages take taps again.
		if(isZan == 0){
			ActionCom.likeContent(this, source, id,
					new Response.Listener<ActionBean>() {

						public void handleResponse(ActionBean response) {
							if (response.isSuccess()) {
								showToast("赞!");
								HomePageLikeEvent.postLike(id, position);
							} else {
								showToast(response.getError_msg());
								HomePageLikeEvent.postFailed(id, position);
							}
						}

						@Override
						public void onResponse(ActionBean response) {
							handleResponse(response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							arg0.printStackTrace();
							showToast(R.string.http_error);
							HomePageLikeEvent.postFailed(id, position);
						}
					});
		}
		else{
			ActionCom.unlikeContent(this, source, id, new Response.Listener<ActionBean>() {

				public void handleResponse(ActionBean response) {
					if (response.isSuccess()) {
						HomePageLikeEvent.postUnlike(id, position);
					} else {
						showToast(response.getError_msg());
						HomePageLikeEvent.postFailed(id, position);
					}

				}

				@Override
				public void onResponse(ActionBean response) {
					handleResponse(response);

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					showToast(R.string.http_error);
					HomePageLikeEvent.postFailed(id, position);
				}
			});
		}
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails quietly for activities that do not implement IHomePageCallBack, which
			// leaves callback null.
			callback = (IHomePageCallBack) activity;
		} catch (ClassCastException e) {
		}
	}

	/**
	 * 换算dp
	 */
	public int dp(int dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: with a density of 2.75, dp(30)
		// is (int) (82.5 + 0.5) = 83.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (scale * dpValue + 0.5f);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		itemInfo = null;
	}
}

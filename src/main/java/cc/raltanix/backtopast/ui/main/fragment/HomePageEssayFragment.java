/*
 * Displays one article entry. Its header fields come from the "homePageArticleData" argument. The
 * body is read from the local article cache; when the cache has no content, it is requested from
 * the server by id, cached, and rendered as HTML. A failed or malformed reply shows a reload
 * button that repeats the lookup. Like and share taps go through toggleLike and the host callback,
 * and the results arrive over EventBus as HomePageLikeEvent and ShareEvent, which adjust the
 * counters on screen. The scroll offset is saved under "position" and restored after the text is
 * set.
 */
package cc.raltanix.backtopast.ui.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.raltanix.backtopast.Constants.MatchBoxInfos;
import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.models.HomePageArticleDataBean.HomePageArticleData;
import cc.raltanix.backtopast.models.HomePageArticleDataBean.HomePageArticleListData;
import cc.raltanix.backtopast.models.HomePageDataBean;
import cc.raltanix.backtopast.ui.main.db.HomePageArticleDataDao;
import cc.raltanix.backtopast.utils.CommonUtils;
import cc.raltanix.backtopast.utils.NightModeUtils;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.utils.imageloader.HchImageView;
import cc.raltanix.backtopast.utils.json.MJsonUtil;
import cc.raltanix.backtopast.view.MyScrollView;
import cc.raltanix.backtopast.view.event.HomePageLikeEvent;
import cc.raltanix.backtopast.view.sharepopwin.ShareEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页文章Fragment
 * 
 */
public class HomePageEssayFragment extends BaseHomePageFragment implements
		View.OnClickListener {

	private TextView dateView;
	private TextView titleView;
	private TextView authorView;
	private TextView contentView;
	private TextView likeCountView;
	private TextView shareCountView;
	private MyScrollView scrollView;
	private ImageView dividerLine;
	private ImageView shareIcon;
	private ImageView likeIcon;
	private ImageView reloadButton;
	private LinearLayout likeLayout;
	private LinearLayout shareLayout;

	/**
	 * Given in dp and subtracted, once converted, from the screen width to size the thumbnail.
	 */
	private static int sidePadding = 30;
	/**
	 * Scroll offset restored from saved state; 0 means there is nothing to restore.
	 */
	private int scrollPosition = 0;

	/**
	 * Expects a JSON object with error_code 0 and a data object keyed by this entry's id, whose
	 * value is the article JSON. A blank body, any other shape, or a JSON error shows the reload
	 * button.
	 */
	private Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// Hidden first, so it reappears only if one of the checks below fails.
			reloadButton.setVisibility(View.GONE);
			try {
				if (!StringUtil.isBlank(response)) {
					JSONObject jo = new JSONObject(response);
					if (jo.getInt("error_code") == 0) {
						JSONObject jData = jo.getJSONObject("data");
						if (jData != null) {
							// Concatenating with an empty string turns the id into the key. A
							// missing key makes getString throw JSONException, which is handled
							// below as a failure.
							String config = jData.getString(""
									+ itemInfo.getId());

							if (!StringUtil.isBlank(config)) {
								HomePageArticleListData data = MJsonUtil.gson
										.fromJson(config,
												new TypeToken<HomePageArticleListData>() {
												}.getType());
								if (data != null && data.getInfos() != null) {
									// Saved before display, so the next open of the same entry
									// reads from the cache instead of the network.
									saveArticle(data.getInfos());
									showContent(data.getInfos().getContent());
								} else {
									showReloadButton();
								}
							} else {
								showReloadButton();
							}
						} else {
							showReloadButton();
						}
					} else {
						showReloadButton();
					}
				} else {
					showReloadButton();
				}

			} catch (JSONException e) {
				showReloadButton();
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			showReloadButton();
		}
	};

	/**
	 * The cache is tried first. Only a blank cached body triggers a network request, so an article
	 * stored with empty content is fetched again every time.
	 */
	private void loadArticle() {
		String content = loadFromCache(itemInfo.getId());
		if (StringUtil.isBlank(content)) {
			requestArticle();// 请求文章数据
		} else {
			showContent(content);
		}
	}

	private void requestArticle() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ac", "getHomeDataByIds");
		map.put("ids", itemInfo.getId());
		request(map, responseListener, errorListener);

	}

	private void showReloadButton() {
		reloadButton.setVisibility(View.VISIBLE);
		// Each call installs a fresh listener in place of the previous one. A tap retries from the
		// cache and hides the button until the next failure.
		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadArticle();
				reloadButton.setVisibility(View.GONE);
			}
		});
	}
	private void saveArticle(HomePageArticleData data) {
		if (data != null) {
			// A new DAO is created for each call and closed right away, so no database helper
			// stays open between uses.
			HomePageArticleDataDao dao = new HomePageArticleDataDao(
					getContext());
			dao.save(data);
			dao.close();
		}
	}

	// 显示内容
	private void showContent(String content) {
		if (!StringUtil.isBlank(content)) {
			try {
				// A rendering error is logged and leaves the previous text in place.
				contentView.setText(Html.fromHtml(content));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (scrollPosition != 0) {
				// The scroll is posted so that it runs after the current pass, once the new text
				// can be laid out; until then the content height may be too small to reach the
				// saved offset.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						scrollView.scrollTo(0, scrollPosition);
					}
				});
			}
		}
	}

	/**
	 * Returns null when no row exists or the lookup fails, which loadArticle treats as a cache
	 * miss.
	 */
	private String loadFromCache(String key) {
		HomePageArticleDataDao dao = new HomePageArticleDataDao(getContext());
		HomePageArticleData data = dao.findById(key);
		String content = null;
		if (data != null) {
			content = data.getContent();
		}
		dao.close();
		return content;
	}

	private void updateLikeIcon(int isheart) {
		// 1 shows the liked icon. For 0, savedNightMode 201 or 202 selects one of two drawables,
		// and any other value leaves the icon unchanged.
		switch (isheart) {
		case 1:
			likeIcon.setImageResource(R.drawable.action_heart_like);
			break;
		case 0:
			if (savedNightMode == 201) {
				likeIcon.setImageResource(R.drawable.action_heart_unlike);
			} else if (savedNightMode == 202) {
				likeIcon.setImageResource(R.drawable.action_heart_unlike_night);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated through the night mode themed inflater so the layout picks up the current
		// theme's resources. From here on itemInfo must be non-null, because its fields are read
		// directly.
		View view = NightModeUtils.getInstance().createThemedInflater(getContext()).inflate(R.layout.fragment_homepage_essay_layout,
				container, false);
		imageWidth = MatchBoxInfos.DeviceInfomation
				.getScreenWidth(getContext()) - dp(sidePadding);
		imageView = (HchImageView) view.findViewById(R.id.himg_essay_thumb);
		scrollView = (MyScrollView) view
				.findViewById(R.id.homepage_essay_scrollview);

		dateView = (TextView) view.findViewById(R.id.tv_date);
		dateView.setText(itemInfo
				.getDate() + "的 文");
		titleView = (TextView) view.findViewById(R.id.tv_title);
		titleView.setText(itemInfo.getTitle());

		authorView = (TextView) view.findViewById(R.id.tv_author);
		authorView.setText(itemInfo.getAuthor());

		contentView = (TextView) view.findViewById(R.id.tv_content);
		reloadButton = (ImageView) view.findViewById(R.id.img_reload);

		likeCountView = (TextView) view.findViewById(R.id.tv_like);
		likeCountView.setText(itemInfo.getHeart());

		shareCountView = (TextView) view.findViewById(R.id.tv_share);
		shareCountView.setText(itemInfo.getForward());

		shareIcon = (ImageView) view.findViewById(R.id.img_share);
		shareLayout = (LinearLayout) view.findViewById(R.id.ly_share);
		shareLayout.setOnClickListener(this);

		dividerLine = (ImageView) view.findViewById(R.id.img_line);
		likeLayout = (LinearLayout) view.findViewById(R.id.ly_like);
		likeLayout.setOnClickListener(this);
		
		LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.ly_bottom_layout);
		// When the "isCanScroll" argument is false, the bar holding the like and share buttons is
		// hidden.
		if (!canScroll) {
			bottomLayout.setVisibility(View.GONE);
		}
		
		likeIcon = (ImageView) view.findViewById(R.id.img_like);
		// The icon starts from the entry's is_zan flag; onEvent updates it afterwards.
		updateLikeIcon(itemInfo.getIs_zan());

		// Applies the saved text size before any content is set.
		saveTextSize();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 0);
		// Restores the offset written by onSaveInstanceState. showContent applies it once text is
		// present, which is why this comes before loadArticle.
		if (savedInstanceState != null) {
			scrollPosition = savedInstanceState.getInt("position");
		}
		loadArticle();
		loadImage();
		
		return view;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// getArguments is used without a null check, so the fragment must be created with
		// arguments containing "homePageArticleData".
		itemInfo = (HomePageDataBean.ItemData.Info) bundle.getSerializable("homePageArticleData");
		canScroll = bundle.getBoolean("isCanScroll", true);
		// Identifies this page in like events and in the share callback.
		position = bundle.getInt("position");
		// Paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);
	}

	// 根据设置调整正文字体大小
	@Override
	protected void saveTextSize() {

		super.saveTextSize();
		// savedTextSize is filled in by the superclass call. 103 selects the large size and 101
		// the normal one; any other value keeps the current size.
		if (savedTextSize == 103) {
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.homepage_text_big));
		} else if (savedTextSize == 101) {
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.homepage_text));
		}
	}

	// 保存滚动位置
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "position" and read back in onCreateView.
		outState.putInt("position", scrollView.getScrollY());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_like:
			// Stays disabled until a HomePageLikeEvent arrives, which blocks repeat taps while the
			// request is in flight.
			likeLayout.setClickable(false);
			toggleLike(position, "article", itemInfo.getId(),
					itemInfo.getIs_zan());
			break;
		case R.id.ly_share:
			// Passes sharing to the host activity with this page's position and content type.
			callback.onPageCallback(position, "article");
			break;
		default:
			break;
		}
	}

	/**
	 * A like event for this entry adds 1 to the displayed count, so "12" becomes "13", and an
	 * unlike subtracts 1. Both also update is_zan and the icon. Failure events and events for
	 * other ids change nothing except re-enabling the like button, which happens for every event.
	 */
	public void onEvent(HomePageLikeEvent event) {

		if (event != null) {
			int isLike = event.getLikeState();
			String itemId = event.getId();
			if (itemInfo.getId().equalsIgnoreCase(itemId)) {
				if (isLike == 1) {
					likeCountView.setText(""
							+ (StringUtil.parseIntSafe(likeCountView.getText()
									.toString()) + 1));
					itemInfo.setIs_zan(1);
					updateLikeIcon(1);
				} else if (isLike == 0) {
					likeCountView.setText(""
							+ (StringUtil.parseIntSafe(likeCountView.getText()
									.toString()) - 1));
					itemInfo.setIs_zan(0);
					updateLikeIcon(0);
				}
			}
		}
		likeLayout.setClickable(true);
	}

	/**
	 * 更新ui(收藏分享后)
	 */
	public void onEvent(ShareEvent event) {
		// Actions 1 and 0 add 1 to the share count, and -1 subtracts 1. Actions 1 and -1 also set
		// or clear is_fav. Events with a blank id or another entry's id are ignored.
		int action = event.getAction();
		String id = event.getId();
		if (!StringUtil.isBlank(id) && id.equals(itemInfo.getId())) {
			try {
				if (action == 1) {// 收藏成功
					itemInfo.setIs_fav(1);
					shareCountView.setText(""
							+ (StringUtil.parseIntSafe(shareCountView.getText()
									.toString()) + 1));
				} else if (action == -1) {// 取消收藏成功
					itemInfo.setIs_fav(0);
					shareCountView.setText(""
							+ (StringUtil.parseIntSafe(shareCountView.getText()
									.toString()) - 1));
				} else if (action == 0) {// 分享成功
					shareCountView.setText(""
							+ (StringUtil.parseIntSafe(shareCountView.getText()
									.toString()) + 1));
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the size only when the setting changed while the page was away.
		if (isTextSizeChanged()) {
			saveTextSize();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the images held by the static icons and the thumbnail when the fragment is
		// destroyed.
		CommonUtils.recycleImageView(likeIcon);
		CommonUtils.recycleImageView(shareIcon);
		CommonUtils.recycleImageView(dividerLine);
		imageView.getImageHolder().recycleImage();
	}
}

/*
 * Shows a swipeable gallery of images whose URLs come from the "urlList" extra, starting at the
 * "position" extra, or at a saved "STATE_POSITION" when the activity is recreated. Each page is
 * inflated by the inner adapter and filled through ImageLoader, with a spinner shown while it
 * loads. Paging updates a "n/count" label, tapping an image closes the screen, and the save button
 * passes the current page's URL to ImageLoaderUtils, with results reported through
 * ScanPhotoSingleActivity's SaveHandler.
 */
package cc.raltanix.backtopast.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.StringUtil;
import cc.raltanix.backtopast.utils.imageloader.ImageLoaderUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片大图浏览界面
 *
 */
public class ScanPhotoActivity extends  FragmentActivity implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private TextView guideText;
	private ImageView savaButton;
	private TextView descText; // 图片描述
	private Context appContext;
	/**
	 * Set from the URL array length in onCreate and used as the denominator of the page label.
	 */
	private int imageCount;
	private String tag = toString();

	/**
	 * Images are cached on disk but not in memory and are not scaled, and empty or failed URIs
	 * show the reload drawable; the same options are passed when saving.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.loading_reload)
			.showImageOnFail(R.drawable.loading_reload).cacheInMemory(false).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888).build();
	/**
	 * Reuses the single-image viewer's handler so save results are toasted the same way, with this
	 * activity as its context.
	 */
	private Handler saveHandler = new ScanPhotoSingleActivity.SaveHandler(this);
	/**
	 * One listener is shared by every page's image view, so a tap on any image closes the gallery.
	 */
	private View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		showPageIndex(arg0);

	}

	/**
	 * Converts the zero-based pager index to a one-based label; position 2 of 5 images shows
	 * "3/5".
	 */
	private void showPageIndex(int position) {
		
			guideText.setText((position + 1) + "/" + imageCount);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_scan);
		appContext = getApplicationContext();

		Bundle b = getIntent().getExtras();
		assert b != null;
		// The intent must carry a "urlList" array, and its length fixes the page count.
		final String[] imagesUrl = b.getStringArray("urlList");
		imageCount = imagesUrl.length;
		int pagerPosition = b.getInt("position", 0);
		// A position saved by a previous instance takes precedence over the one the activity was
		// launched with.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt("STATE_POSITION");
		}

		savaButton = (ImageView) findViewById(R.id.image_big_save);
		savaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the page showing at tap time rather than the launch position; pager is
				// assigned below, before any click can arrive.
				ImageLoaderUtils.loadAndSaveImageSync(imagesUrl[pager.getCurrentItem()], "", displayOptions, saveHandler, appContext);
			}
		});

		pager = (ViewPager) findViewById(R.id.image_big_pager);
		pager.setAdapter(new ImagePagerAdapter(imagesUrl));
		// The start page is set before the listener is attached, so that page's label comes from
		// the explicit showPageIndex call at the end.
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageChangeListener(this);

		descText = (TextView) findViewById(R.id.image_big_desc);

		guideText = (TextView) findViewById(R.id.image_big_guide);
		showPageIndex(pagerPosition);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Creates one page view per URL on demand and removes it when the pager discards it.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] urls;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] urls) {
			this.urls = urls;
			inflater = getLayoutInflater();
		}
		@Override
		public Parcelable saveState() {
			// No adapter state is kept across recreation, and restoreState does nothing to match.
			return null;
		}
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Not attached here because the layout is added to the container explicitly below.
			View imageLayout = inflater.inflate(R.layout.activity_image_big_pager_item, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_big);
			imageView.setOnClickListener(finishListener);
			final ProgressBar loadingBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// For a blank URL no load starts, so the image and spinner keep whatever the layout
			// defines.
			if(!StringUtil.isBlank(urls[position]))
			ImageLoader.getInstance().displayImage(urls[position], imageView, displayOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loadingBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loadingBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loadingBar.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loadingBar.setVisibility(View.GONE);
				}
			});
			// The returned layout itself is the page key, which isViewFromObject matches by
			// equality and destroyItem removes.
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View imageLayout = (View) object;
			container.removeView(imageLayout);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public int getCount() {
			// A null URL array yields zero pages.
			return urls == null ? 0 : urls.length;
		}
	}
}

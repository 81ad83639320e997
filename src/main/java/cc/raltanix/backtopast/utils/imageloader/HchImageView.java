/*
 * A RelativeLayout that sizes itself to a HchImageHolder, creates a new ImageView inside it, and
 * loads the holder's URL into it through ImageLoader with HchImageLoadingListener. setImage must
 * run first: it stores the holder and options that reload uses, and it creates the ImageView that
 * loadImage targets. setImage does not start loading; a separate loadImage call does. Taps are
 * routed by the status tag the listener writes.
 */
package cc.raltanix.backtopast.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.NightModeUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class HchImageView extends RelativeLayout {
	private HchImageHolder imageHolder;
	private HchImageClickListener imageClickListener;
	private Context context;
	private DisplayImageOptions options;
	private String poetryTag;
	
	/**
	 * Nothing happens unless a click listener is set, so without one even a failed image is not
	 * reloaded. Taps while the tag is "loading" or "null" are ignored.
	 */
	private View.OnClickListener imageClickHandler = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (imageHolder != null && imageHolder.imageView != null) {
				String status = (String)imageHolder.imageView.getTag();
				if (status != null && imageClickListener != null) {
					if (status.equals("failed")) {
						//image load failed, reload
						reload();
					} else if (status.equals("success") || status.equals("canceled")) {
						//image load sucessed or canceled, show image
						imageClickListener.onImageClick(imageHolder.imageUrl, imageHolder.originalUrl);
					}
				}
			}
		}
		
	};
	
	public HchImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	public HchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public HchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void reload() {
		loadImage(imageHolder, options);
	}
	
	/**
	 * Uses the holder's imageView, which setImage assigns, so setImage must be called on the
	 * holder first.
	 */
	public void loadImage(HchImageHolder imageHolder, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(imageHolder.imageUrl, 
				new HchImageAware(imageHolder.imageView, imageHolder.width, imageHolder.height), 
				options, 
				new HchImageLoadingListener(),
				null);
	}
	
	public void setImage(HchImageHolder imageHolder, DisplayImageOptions options, HchImageClickListener clickListener) {
		this.imageHolder = imageHolder;
		
		// Default options show the loading drawable while fetching and the reload drawable for an
		// empty URI or a failure. They cache in memory and on disk, decode as RGB_565 and wait 100
		// ms before loading.
		if (options == null) {
			this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading_reload)
				.showImageOnFail(R.drawable.loading_reload)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100)
				.build();
		} else {
			this.options = options;
		}
		
		// A null argument keeps any listener set earlier.
		if (clickListener != null) {
			this.imageClickListener = clickListener;
		}
		
		// Keeps the old margins but takes the holder's width and height. With any other parent,
		// including none before attachment, the size is left unchanged.
		if (getParent() instanceof LinearLayout) {
			LinearLayout.LayoutParams paramsOld = (LinearLayout.LayoutParams)getLayoutParams();
			LinearLayout.LayoutParams paramsNew = new LinearLayout.LayoutParams(imageHolder.width, imageHolder.height);
			paramsNew.setMargins(paramsOld.leftMargin, paramsOld.topMargin, paramsOld.rightMargin, paramsOld.bottomMargin);
			setLayoutParams(paramsNew);
		} else if (getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams paramsOld = (RelativeLayout.LayoutParams)getLayoutParams();
			RelativeLayout.LayoutParams paramsNew = new RelativeLayout.LayoutParams(imageHolder.width, imageHolder.height);
			paramsNew.setMargins(paramsOld.leftMargin, paramsOld.topMargin, paramsOld.rightMargin, paramsOld.bottomMargin);
			setLayoutParams(paramsNew);
	    }
		
		// Each call adds another ImageView child. The "null" tag makes taps do nothing until the
		// listener sets a load status.
		imageHolder.imageView = new ImageView(context);
		imageHolder.imageView.setTag("null");
		imageHolder.imageView.setOnClickListener(imageClickHandler);
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(imageHolder.imageView, params);
		
		// The tag set by setPoetryTag reaches the image only if it was set before this call.
		if (!TextUtils.isEmpty(poetryTag)) {
			imageHolder.imageView.setTag(R.id.tag_poetry, poetryTag);
		}
		
		//夜间模式设置的阴影
		if (NightModeUtils.getInstance().isNightModeSaved(getContext())) { 
			// Added after the image, so it is drawn on top and dims the whole view in night mode.
			ImageView maskView = new ImageView(getContext());
			maskView.setBackgroundColor(getResources().getColor(R.color.img_alpha));
			addView(maskView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

	}

	public HchImageClickListener getImageClickListener() {
		return imageClickListener;
	}

	public HchImageHolder getImageHolder() {
		return imageHolder;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	public void setImageClickListener(HchImageClickListener imageClickListener) {
		this.imageClickListener = imageClickListener;
	}

	public void setImageHolder(HchImageHolder imageHolder) {
		this.imageHolder = imageHolder;
	}

	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}

	/**
	 * Affects only later setImage calls.
	 */
	public void setPoetryTag() {
		this.poetryTag = "pertry";
	}
}

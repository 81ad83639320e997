/*
 * Shows one image full screen in a zoomable PhotoView, taking a small and a big URL from launch
 * extras, falling back to the small one when the big one is empty and passing both through
 * ImageLoaderUtils.toFileUrl. initViews wires the buttons and starts loadImage, whose listeners
 * drive a circular progress bar from byte counts, reveal the image when the download ends, and
 * show a reload button on failure or cancellation. Saving is allowed only once the image has
 * loaded and reports through SaveHandler; tapping the photo, the cancel button or the back key
 * closes the screen with a fade animation.
 */
package cc.raltanix.backtopast.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.CommonUtils;
import cc.raltanix.backtopast.utils.FileUtil;
import cc.raltanix.backtopast.utils.ToastUtil;
import cc.raltanix.backtopast.utils.imageloader.ImageLoaderUtils;
import cc.raltanix.backtopast.view.progressbar.CircleProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 单张大图显示，点击图片或者back返回退出
 *
 */
public class ScanPhotoSingleActivity extends FragmentActivity implements View.OnClickListener {

	private PhotoView photoView;
	private CircleProgressBar progressBar;
	private ImageView saveButton;
	private ImageView cancelButton;
    private ImageView reloadButton;

	/**
	 * totalBytes is fixed by the first progress update; loadedBytes holds the last byte count
	 * recorded for the bar.
	 */
	private int totalBytes;
	private int loadedBytes;

	private DisplayImageOptions displayOptions = null;
	/**
	 * Set only when the big image finishes loading, and it gates the save button.
	 */
	private boolean imageLoaded = false;
	private String smallUrl = null;
	private String bigUrl = null;

	/**
	 * Either URL may be empty; onCreate substitutes the small URL for an empty big one.
	 */
	public static void launch(Context context, String smallUrl, String bigUrl) {
		Intent intent = new Intent();
		intent.setClass(context, ScanPhotoSingleActivity.class);
		intent.putExtra("urlSmall",smallUrl);
		intent.putExtra("urlBig",bigUrl);
		context.startActivity(intent);
	}

	private void initViews() {
		photoView = (PhotoView) findViewById(R.id.scan_photo_single_image);
		progressBar = (CircleProgressBar) findViewById(R.id.scan_photo_single_progressbar);
		saveButton = (ImageView) findViewById(R.id.scan_photo_single_img_save);
		saveButton.setOnClickListener(this);
		cancelButton = (ImageView) findViewById(R.id.scan_photo_single_img_cancel);
		cancelButton.setOnClickListener(this);
        reloadButton = (ImageView) findViewById(R.id.scan_photo_single_reload);
        reloadButton.setOnClickListener(this);
		photoView.setOnPhotoTapListener(new PhotoTapListener());
		// Loading starts only after the buttons are found, since the load callbacks change the
		// reload button and progress bar.
		loadImage();
	}

	private void loadImage() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// Rebuilt on every load or reload; caches in memory and on disk, stretches to the view,
		// and is reused when saving.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// The requested URI is bigUrl with a fixed query appended, while saving passes bigUrl
		// without it.
		ImageLoader.getInstance().displayImage(bigUrl+"?gravity=top&user_name=haha", photoView, displayOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// Marks the view under tag_thumb and offers a reload, as on failure.
				view.setTag(R.id.tag_thumb, "failed");
				reloadButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				imageLoaded = true;
				 // Still loading means the progress listener never reached the total, e.g. for
				 // a cached image or a reply without a length; otherwise it has shown the image.
				 if(progressBar.getVisibility() == View.VISIBLE){
					 showImage();
				 }
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				view.setTag(R.id.tag_thumb, "failed");
				reloadButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Each start, including a reload, hides the reload button and resets the bar to
				// zero.
				reloadButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				loadedBytes=0;
				progressBar.setProgress(loadedBytes);
			}

		},new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						 // The total is read only while totalBytes is 0, so the first update sets
						 // the bar's maximum.
						 if(totalBytes == 0){
							 totalBytes = total;
							 progressBar.setMax(totalBytes);
							 progressBar.setProgress(0);
						 }
						 // Redraws only on steps over a twentieth of the total: with a total of
						 // 1000, counts 40 and 80 are just recorded, 120 is skipped (40 past 80),
						 // and 140 (60 past) is recorded and drawn.
						 if(loadedBytes<=totalBytes/20){
							 loadedBytes = current;
						 }else{
							 if(current-loadedBytes>totalBytes/20){
								 loadedBytes = current;
								 progressBar.setProgress(loadedBytes);
							 }
						 }
						 // The last chunk fills the bar and reveals the image, which hides the bar
						 // so onLoadingComplete does not repeat it.
						 if(current==total){
							 progressBar.setProgress(current);
							 showImage();
						 }
					}
		        });
	}
	public void showImage(){
		reloadButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		photoView.setVisibility(View.VISIBLE);
	}
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			finishWithAnimation();
		}
	}

	public void finishWithAnimation() {
		// Finishes first and then replaces the default exit transition with the fade and scale
		// animations.
		super.finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_scale_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_photo_single_reload: {
			loadImage();
			break;
		}
		case R.id.scan_photo_single_img_save: {
			// Before the load completes only a failure toast is shown.
			if(true == imageLoaded){
				ImageLoaderUtils.loadAndSaveImageSync(bigUrl, "",displayOptions,saveHandler,getApplicationContext());
		    }else{
		    	ToastUtil.showToast(this, "保存失败！");
		    }
			break;
		}case R.id.scan_photo_single_img_cancel: {
			finishWithAnimation();
			break;
		}
		default: {
			break;
		}
		}
	}
	/**
	 * Bound to this activity, whose context the handler uses for strings and toasts.
	 */
	private Handler saveHandler = new SaveHandler(this);

	/** Toasts the outcome of ImageLoaderUtils.loadAndSaveImageSync; ScanPhotoActivity's save uses it too. */
	static class SaveHandler extends Handler {
		private final Context context;

		SaveHandler(Context context) {
			this.context = context;
		}

       @Override
	public void handleMessage(Message msg) {
    	   switch (msg.what) {
			case 2000://保存成功
				// The success message is formatted with the image directory path.
				ToastUtil.showToast(context.getApplicationContext(), String.format(context.getString(R.string.save_photo_complete),FileUtil.getImageDir()));
				break;
			case 2002://保存失败
				ToastUtil.showToast(context.getApplicationContext(), context.getString(R.string.save_photo_failed));
				break;
			case 2003://文件已存在
				ToastUtil.showToast(context.getApplicationContext(), context.getString(R.string.save_photo_exist));
				break;
			default:
				break;
			}
	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_single_scan);
		Bundle bundle = getIntent().getExtras();
		// Without extras the activity closes at once and no views are wired.
		if (null != bundle) {
			smallUrl = bundle.getString("urlSmall");
			bigUrl = bundle.getString("urlBig");
			// An empty big URL makes both fields point to the small image.
			if (TextUtils.isEmpty(bigUrl)) {
				bigUrl = smallUrl;
			}
			smallUrl = ImageLoaderUtils.toFileUrl(smallUrl);
			bigUrl = ImageLoaderUtils.toFileUrl(bigUrl);
			initViews();

		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The photo view is recycled only when a small URL is present; the three buttons are
		// recycled in every case.
		if (!TextUtils.isEmpty(smallUrl))
			CommonUtils.recycle(photoView);
		CommonUtils.recycle(saveButton);
		CommonUtils.recycle(reloadButton);
		CommonUtils.recycle(cancelButton);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with the custom animation, and the key is still passed to the
			// superclass, whose result is returned.
			finishWithAnimation();
		}
		return super.onKeyDown(keyCode, event);
	}
}

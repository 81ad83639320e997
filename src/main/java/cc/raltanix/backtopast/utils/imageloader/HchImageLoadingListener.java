/*
 * Records each load phase as a string tag on the target view, which HchImageView's click handler
 * reads to decide whether to reload or open the image. It also resizes the view inside its
 * RelativeLayout parent. While loading or after a failure, the view is centred at its natural size
 * so the placeholder drawable sits in the middle. Once loaded or cancelled, it fills the parent.
 */
package cc.raltanix.backtopast.utils.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import cc.raltanix.backtopast.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class HchImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingCancelled(String imageUrl, View view) {
		if (view != null) {
			view.setTag("canceled");
			// Both cancel and failure set this second tag to "failed", while the main tag keeps
			// them apart.
			view.setTag(R.id.tag_thumb, "failed");
			// RelativeLayout params fit because HchImageView, a RelativeLayout, is the parent of
			// the view it loads into.
			RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(paramsImg);
		}
	}

	@Override
	public void onLoadingComplete(String imageUrl, View view, Bitmap bmp) {
		if (view != null) {
			view.setTag("success");

			RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(paramsImg);
		}
	}

	@Override
	public void onLoadingFailed(String imageUrl, View view, FailReason arg2) {
		if (view != null) {
			view.setTag("failed");
			view.setTag(R.id.tag_thumb, "failed");

			// Wrapping and centring keeps the reload drawable at its own size in the middle of the
			// box.
			RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsImg.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			view.setLayoutParams(paramsImg);
		}
	}

	@Override
	public void onLoadingStarted(String imageUrl, View view) {
		if (view != null) {
			view.setTag("loading");

			RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsImg.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			view.setLayoutParams(paramsImg);
		}
	}

}

/*
 * Carries one image's URLs, target size and ImageView for HchImageView; recycleImage frees the
 * bitmap only after the loading listener has tagged the view "success".
 */
package cc.raltanix.backtopast.utils.imageloader;

import android.text.TextUtils;
import android.widget.ImageView;

import cc.raltanix.backtopast.utils.CommonUtils;

public class HchImageHolder {
	public ImageView imageView;
	public String status = "null";
	public String imageUrl;
	public String originalUrl;
	public int width;
	public int height;
	
	public void recycleImage() {
		if (imageView != null && !TextUtils.isEmpty((String)imageView.getTag())) {
			if (((String)imageView.getTag()).equals("success")) {
				CommonUtils.recycleImageView(imageView);
			}
		}
	}
}

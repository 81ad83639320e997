package cc.raltanix.backtopast.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import cc.raltanix.backtopast.utils.CommonUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtils {
	/***********
	 * 前缀为file://
	 * ***********/
	public static String toFileUrl(String path) {
		if (!TextUtils.isEmpty(path) && path.indexOf("://") <= 0 && path.indexOf("/") >= 0) {
        	return "file://" + path;
        }
		return path;
	}
	
	public static void loadAndSaveImageSync(String imageUrl, String originalUrl, DisplayImageOptions options, Handler handler, Context context) {
		// Blocks the calling thread until the image has loaded or failed.
		Bitmap bmp = ImageLoader.getInstance().loadImageSync(imageUrl, options);
		CommonUtils.handleLoadedBitmap(bmp, context, handler, imageUrl, originalUrl);
	}
}

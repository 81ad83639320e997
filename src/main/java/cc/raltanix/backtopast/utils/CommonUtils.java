/*
 * Small helpers for image views, for saving a loaded bitmap to the image folder, and for the
 * clipboard. handleLoadedBitmap reports its outcome only through Handler messages, so the caller's
 * handler must switch on 2000, 2002 and 2003.
 */
package cc.raltanix.backtopast.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

public class CommonUtils {

	/**
	 * Drops the view's drawable so its bitmap can be freed. The bitmap itself is not recycled:
	 * it may still be held by the image loader's memory cache.
	 */
	public static void releaseImageView(ImageView imageView) {
		if (imageView != null) {
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * recycle and recycleImageView are aliases that only clear the drawable.
	 */
	public static void recycle(ImageView imageView) {
		releaseImageView(imageView);
	}

	public static void recycleImageView(ImageView imageView) {
		releaseImageView(imageView);
	}

	/**
	 * Saves the bitmap into the image folder, named after originalUrl (imageUrl when originalUrl is
	 * empty), and sends the handler 2000 (saved, obj = the file path), 2002 (failed) or 2003 (already
	 * there).
	 */
	public static void handleLoadedBitmap(Bitmap bitmap, Context context, Handler handler, String imageUrl, String originalUrl) {
		// Example: with originalUrl empty and imageUrl set, the file name comes from imageUrl.
		String url = TextUtils.isEmpty(originalUrl) ? imageUrl : originalUrl;
		// With both URLs empty there is no name to check, so the save is attempted directly.
		if (!TextUtils.isEmpty(url) && new File(FileUtil.getImageDir() + FileUtil.getImageFileName(url)).exists()) {
			handler.sendEmptyMessage(2003);
			return;
		}
		String path = FileUtil.saveImage(context, bitmap, url);
		// A null path and an empty file both count as failure.
		if (path != null && new File(path).length() > 0) {
			handler.obtainMessage(2000, path).sendToTarget();
		} else {
			handler.sendEmptyMessage(2002);
		}
	}

	public static void copyToClipboard(String text, Activity activity) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}

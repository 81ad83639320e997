/*
 * Pairs a rendered share bitmap with the JPEG path it was written to.
 */
package cc.raltanix.backtopast.view.shareimage;

import android.graphics.Bitmap;

public class BaseShareHolder {
	
	public Bitmap bitmap;
	public String path;
	
}

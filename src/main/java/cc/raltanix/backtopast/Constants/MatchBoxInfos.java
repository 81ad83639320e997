/*
 * Holds static, lazily built image-loading and device settings. ImageLoaderOptions caches one
 * ImageOptions and the Resources of the first Context passed to getImageOptions. getDisplayOptions
 * then builds the shared display options from those Resources, so getImageOptions must be called
 * first, as CFApplication's image-loader setup does. ImageOptions picks a lower or higher profile
 * for image width, memory cache size and thread count from the device's total memory, read from
 * /proc/meminfo. DeviceInfomation measures the default display once and keeps its width and height
 * for later calls.
 */
package cc.raltanix.backtopast.Constants;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cc.raltanix.backtopast.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MatchBoxInfos {

	public static class ImageLoaderOptions {

		public static ImageOptions imageOptions;
		public static Resources resources;
		private static DisplayImageOptions displayOptions = null;

		public static ImageOptions getImageOptions(Context mContext) {
		    // Only the first call's context is used. Later calls return the cached object, even
		    // when given a different context.
		    if (imageOptions == null) {
		        imageOptions = new ImageOptions(mContext);
		    }
		    if (resources == null) {
		    	resources = mContext.getResources();
            }
		    return imageOptions;
		}
		
		public static DisplayImageOptions getDisplayOptions() {
			// Built once and shared by every caller. The drawables for empty URIs and failures
			// come from resources, which only getImageOptions sets.
			if (displayOptions == null) {
				displayOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.loading)
						.showImageForEmptyUri(resources.getDrawable(R.drawable.loading_reload))
						.showImageOnFail(resources.getDrawable(R.drawable.loading_reload))
						.cacheInMemory(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.delayBeforeLoading(100).build();
			}
			return displayOptions;
		}
	}
	
	public static class ImageOptions {

        /**
         * These defaults equal the high-memory profile, which the constructor also sets
         * explicitly.
         */
        public int maxImageWidth = 1080;
        public int memoryCacheSize = 20971520;
        public int threadPoolSize = 3;
        public boolean highMemory = true;

        public ImageOptions(Context mContext) {
            // 1073741824 bytes is 1 GiB. A device reporting 2 GiB keeps 1080 px, a 20 MiB cache
            // and 3 threads. Below 1 GiB, or when reading fails and 0 comes back, the profile
            // drops to 720 px, 15 MiB and 2 threads.
            if (getTotalMemory(mContext) < 1073741824L) {
                //1G以下,降低内存配置
                highMemory = false;
                maxImageWidth = 720;
                //15m
                memoryCacheSize = 15728640;
                threadPoolSize = 2;
            } else {
                highMemory = true;
                maxImageWidth = 1080;
                //20m
                memoryCacheSize = 20971520;
                threadPoolSize = 3;
            }
        }

        /**
         * 得到全部内存
         */
        private long getTotalMemory(Context context) {
            long mTotal = 0;
            // /proc/meminfo读出的内核信息进行解释
            String path = "/proc/meminfo";
            try {
                FileReader fileReader = new FileReader(path);
                BufferedReader br = new BufferedReader(fileReader, 8192);
                // 首行第二列为系统总内存，单位是KB
                mTotal = Integer.valueOf(br.readLine().split("\\s+")[1]).intValue() * 1024L;
                br.close();
            } catch (IOException e) {
            }
            // Stays 0 when an IOException occurs, which the constructor treats as low memory.
            return mTotal;
        }
    }
	
	
	public static class DeviceInfomation {
		
		private static int screenWidth = 0;
		private static int screenHeight = 0;
		private static int cachedLayoutWidth = 0;
		private static int cachedLayoutHeight = 0;
		
		public static int getScreenWidth(Context context) {
			// Zero means the display is not measured yet. The first call fills width and height
			// together, in pixels; later calls return the cached width even if the display
			// changes.
			if (screenWidth == 0) {
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		        wm.getDefaultDisplay().getMetrics(dm);
		        screenWidth = dm.widthPixels;
		        screenHeight = dm.heightPixels;
			}
			return screenWidth;
		}
		
	}
}

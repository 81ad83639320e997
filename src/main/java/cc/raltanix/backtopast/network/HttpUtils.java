/*
 * Holds the values and the retry policy that every GsonRequest shares.
 */
package cc.raltanix.backtopast.network;

import cc.raltanix.backtopast.CFApplication;
import cc.raltanix.backtopast.utils.AppInfoUtils;
import cc.raltanix.backtopast.utils.StringUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

import java.util.Map;

public class HttpUtils {

	/**
	 * Adds the app's version and channel to every request's form.
	 */
	public static void addCommonParams(Map<String, String> params) {
		// put replaces any version or channel the caller set, so the map must accept changes.
		params.put("version", StringUtil.getVersionName(CFApplication.appContext));
		params.put("channel", AppInfoUtils.getChannel(CFApplication.appContext));
	}

	public static RetryPolicy getDefaultRetryPolicy() {
		// A 30 s timeout and one retry. With multiplier 1.0 Volley doubles the timeout, so the
		// retry waits up to 60 s.
		return new DefaultRetryPolicy(30000, 1, 1.0f);
	}
}

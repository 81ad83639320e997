/*
 * Creates one Volley RequestQueue on first use. Callers add requests under a tag and cancel all
 * requests that share that tag.
 */
package cc.raltanix.backtopast.network;

import cc.raltanix.backtopast.CFApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app.
 */
public class RequestManager {

	private static RequestManager instance;
	private RequestQueue requestQueue;

	private RequestManager() {
		// CFApplication.appContext must already be set when getInstance is first called.
		requestQueue = Volley.newRequestQueue(CFApplication.appContext);
	}

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void addRequest(Request<?> request, Object tag) {
		// The tag replaces any tag the request had, so cancelAll with the same object reaches it.
		request.setTag(tag);
		requestQueue.add(request);
	}

	public void cancelAll(Object tag) {
		requestQueue.cancelAll(tag);
	}
}

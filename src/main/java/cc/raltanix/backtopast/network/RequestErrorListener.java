/*
 * Volley error listener that maps the error class to a toast: no connection, timeout, or a generic
 * failure message for everything else.
 */
package cc.raltanix.backtopast.network;

import android.content.Context;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.ToastUtil;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Shows the http error toast that fits the error.
 */
public class RequestErrorListener implements Response.ErrorListener {

	/**
	 * Used only to show the toasts, and held for as long as the request holds this listener.
	 */
	private Context context;

	public RequestErrorListener(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error instanceof NoConnectionError) {
			ToastUtil.showToastResource(context, R.string.http_error_msg_nolink);
		} else if (error instanceof TimeoutError) {
			ToastUtil.showToastResource(context, R.string.http_error_msg_timeout);
		} else {
			// Server errors, parse errors and every other VolleyError share this generic message.
			ToastUtil.showToastResource(context, R.string.http_error_msg_errorrequest);
		}
	}
}

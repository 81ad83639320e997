/*
 * Volley string request that sends a form parameter map as its body, uses the default retry policy
 * from HttpUtils and logs every raw response and error together with the URL. Both the current and
 * the deprecated parameter hooks return the same stored map, so Volley encodes it whichever one it
 * calls. Logging happens before the parent class parses or delivers, so the normal string result
 * is unchanged.
 */
package cc.raltanix.backtopast.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StringParamsRequest<T> extends StringRequest {
	/**
	 * Never reassigned in this class, so every instance reports NORMAL priority to the queue.
	 */
	private Priority priority = Priority.NORMAL;
	private Map<String, String> bodyParams = null;

	public StringParamsRequest(int requestType, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener,
			Map<String, String> bodyParams) {
		super(requestType, url, listener, errorListener);
		// The map is passed to HttpUtils.addCommonParams and then stored as the same object, so
		// whatever that call adds to it is sent with the request.
		HttpUtils.addCommonParams(bodyParams);
		this.setRetryPolicy(HttpUtils.getDefaultRetryPolicy());
		this.bodyParams = bodyParams;
		
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return this.bodyParams;
	}
	
	
	@Deprecated
	@Override
	protected Map<String, String> getPostParams() throws AuthFailureError {		
		return this.bodyParams;
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		return super.getRetryPolicy();
	}
	
	@Override
	public Priority getPriority() {
		return priority;
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		Log.i("clog_volly_restult", getUrl()+"\r\n"+error);
	}

	@Override
	protected void deliverResponse(String response) {
		super.deliverResponse(response);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded only for the log line, using the charset from the response
			// headers. The parent parsing below runs either way, so a decoding failure loses only
			// the log entry.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.i("clog_volly_restult", getUrl()+"\r\n"+json);
		} catch (UnsupportedEncodingException e) {				
			e.printStackTrace();
		}
		return super.parseNetworkResponse(response);
	}
	
}

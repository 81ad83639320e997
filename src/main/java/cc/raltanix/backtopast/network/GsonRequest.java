/*
 * Builds a Volley request that sends a form body and turns the answer into an object of a given
 * class. The constructor keeps the caller's parameter map itself, adds the common version and
 * channel values to it and sets the shared retry policy. Volley then calls getParams, getHeaders
 * and getPriority while sending, parseNetworkResponse off the main thread, and deliverResponse
 * with the result.
 */
package cc.raltanix.backtopast.network;

import cc.raltanix.backtopast.utils.json.MJsonUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Posts params as a form and parses the JSON answer into clazz with MJsonUtil.gson.
 * priority is the ordinal of Request.Priority (0 LOW, 1 NORMAL, 2 HIGH, 3 IMMEDIATE);
 * headers may be null.
 */
public class GsonRequest<T> extends Request<T> {
	private Priority priority;
	private Map<String, String> bodyParams;
	private Class<T> clazz;
	private Map<String, String> headers;
	private Response.Listener<T> listener;

	public GsonRequest(int method, int priority, String url, RequestParams params,
			Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		// priority must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException here.
		this.priority = Priority.values()[priority];
		this.bodyParams = params.getParams();
		// This writes into the same map the RequestParams object holds, so the caller's params
		// also gain version and channel. params must not be null.
		HttpUtils.addCommonParams(bodyParams);
		this.setRetryPolicy(HttpUtils.getDefaultRetryPolicy());
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return bodyParams;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, and is UTF-8 when the header names
			// none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(MJsonUtil.gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Only an unknown encoding and malformed JSON become a ParseError, which reaches the
			// error listener.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}

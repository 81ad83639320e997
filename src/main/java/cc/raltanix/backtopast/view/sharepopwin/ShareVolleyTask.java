/*
 * Reports a share to the API host as a POST with ac=forward and the content id, type and target.
 * The request is queued with RequestManager under the caller's tag.
 */
package cc.raltanix.backtopast.view.sharepopwin;

import cc.raltanix.backtopast.network.HostUtils;
import cc.raltanix.backtopast.network.RequestManager;
import cc.raltanix.backtopast.network.StringParamsRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

public class ShareVolleyTask {
	
	public static void forwardShare(Object tag, String id, String type, String target) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("type", type);
		params.put("target", target);
		params.put("ac", "forward");
		StringParamsRequest<String> request = new StringParamsRequest<String>(
				Request.Method.POST, HostUtils.getApiHost(),
				new Response.Listener<String>() {

					// Nothing is done with the reply or with an error, so callers get no success
					// or failure signal.
					@Override
					public void onResponse(String result) {
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

				}, params);

		RequestManager.getInstance().addRequest(request, tag);
	}
}

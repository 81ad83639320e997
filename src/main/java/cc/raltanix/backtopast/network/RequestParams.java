/*
 * Collects form fields as strings for GsonRequest, which uses this map itself rather than a copy
 * and adds to it.
 */
package cc.raltanix.backtopast.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Form parameters of a request. A null value is left out (callers pass an absent topic_id).
 */
public class RequestParams {

	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * A repeated key replaces the earlier value. A null value is skipped, so an earlier value for
	 * that key stays.
	 */
	public void put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	public void put(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	public Map<String, String> getParams() {
		return params;
	}
}

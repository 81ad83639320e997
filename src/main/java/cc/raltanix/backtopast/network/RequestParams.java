package cc.raltanix.backtopast.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Form parameters of a request.
 */
public class RequestParams {

	private Map<String, String> params = new HashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	public Map<String, String> getParams() {
		return params;
	}
}

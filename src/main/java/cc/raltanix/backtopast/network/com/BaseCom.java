/*
 * Base for the endpoint helper classes. Every request goes as a POST to the host from
 * HostUtils.getHost(2) plus the given path. GsonRequest parses the reply into the given class, and
 * RequestManager queues it under the caller's tag.
 */
package cc.raltanix.backtopast.network.com;

import cc.raltanix.backtopast.network.GsonRequest;
import cc.raltanix.backtopast.network.HostUtils;
import cc.raltanix.backtopast.network.RequestManager;
import cc.raltanix.backtopast.network.RequestParams;

import com.android.volley.Request;
import com.android.volley.Response;

public class BaseCom {
	
	public static String getBaseUrl(){
		return HostUtils.getHost(2);
	}
	
	/**
	 * 发送request请求
	 * 
	 * @param tag 为传入的flag
	 * @param path url除去URL前缀部分
	 * @param params RequestParams
	 * @param clazz 返回的数据类型
	 * @param listener onResponse回调
	 * @param errorListener onError回调
	 */
	public static void sendRequest(Object tag, String path, RequestParams params, Class clazz, Response.Listener listener, Response.ErrorListener errorListener) {
		GsonRequest request = new GsonRequest(Request.Method.POST,
		        2, getBaseUrl()+path, params, clazz,
		        null, listener, errorListener);

		// Every helper that extends this class queues its requests through this one call.
		RequestManager.getInstance().addRequest(request, tag);
	}
}

/*
 * Application-level server calls built on BaseCom: reporting the push registration id,
 * initialising the application and checking the version. The first two send the active push
 * platform, read from GlobalVariable, under the key type. Only registerPushId handles its own
 * result. The other two pass the caller's listeners straight through.
 */
package cc.raltanix.backtopast.network.com.application;

import android.content.Context;

import cc.raltanix.backtopast.Constants.GlobalVariable;
import cc.raltanix.backtopast.models.ActionBean;
import cc.raltanix.backtopast.models.ApplicationInitReturn;
import cc.raltanix.backtopast.models.CheckVersionReturn;
import cc.raltanix.backtopast.network.RequestParams;
import cc.raltanix.backtopast.network.com.BaseCom;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;

import com.android.volley.Response;

public class ApplicationCom extends BaseCom{

	/**
	 * 注册pushId
	 * @param context
	 * @param pushId
	 */
	public static void registerPushId(final Context context, final String pushId) {
		RequestParams params = new RequestParams();
		params.put("type", GlobalVariable.getInstance().getPushPlatform());
		params.put("register_id", pushId);
		
		// No error listener is passed, so a failed request leaves the stored registration id as it
		// was, and nothing else happens here.
		sendRequest("register_push_id", "/fei/register/bind", params, ActionBean.class, new Response.Listener<ActionBean>() {
			@Override
			public void onResponse(ActionBean bean) {
				// The id is saved only after the server reports success. It goes into the slot for
				// whichever platform is active, so the JPush and Xiaomi ids are stored apart.
				if (bean.isSuccess()) {
					if(GlobalVariable.getInstance().isJPush()) {
						SharePreferenceUtil.setJpushRegisterId(context, pushId);
					} else {
						SharePreferenceUtil.setMipushRegisterId(context, pushId);
					}
				}
			}
			
		}, null);
	}
	
	/**
	 * url:/fei/application/init
	 * 应用初始化
	 * @param tag
	 */
	public static void initApplication(final Object tag, Response.Listener listener, Response.ErrorListener errorListener){
		RequestParams params = new RequestParams();
		params.put("type", GlobalVariable.getInstance().getPushPlatform());
		sendRequest(tag, "/fei/application/init", params, ApplicationInitReturn.class, listener, errorListener);
	}
	
	public static void checkVersion(final Object tag, Response.Listener listener, Response.ErrorListener errorListener){
		// Sends an empty parameter set; the reply is parsed into CheckVersionReturn.
		sendRequest(tag, "/fei/version/check", new RequestParams(), CheckVersionReturn.class, listener, errorListener);
	}
}

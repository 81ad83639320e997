/*
 * Turns a push payload into a screen to open. handlePushJson parses the JSON into PushMessageBean
 * and passes it to handlePushMessage. That method shows the splash screen first when the
 * application asks for it, and opens MainActivity for the homeData type. Otherwise it falls back
 * to a web view with an empty URL and no title bar.
 */
package cc.raltanix.backtopast.receiver.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.raltanix.backtopast.CFApplication;
import cc.raltanix.backtopast.models.PushMessageBean;
import cc.raltanix.backtopast.ui.login.SplashActivity;
import cc.raltanix.backtopast.ui.main.MainActivity;
import cc.raltanix.backtopast.ui.setting.CommonWebView;
import cc.raltanix.backtopast.utils.json.MJsonUtil;

import com.google.gson.JsonSyntaxException;

public class PushJumpUtil {

	public static void handlePushMessage(Context context, PushMessageBean bean) {
		// handlePushJson never passes a null bean, so this branch serves only direct callers. The
		// splash screen still receives the null bean.
		if (bean == null) {
			if(shouldShowSplash(context)) {
				SplashActivity.start(context, bean);
			} else {
				openDefaultPage(context);
			}
		} else {
			String type = bean.getType();
			// An empty type skips even the splash check and goes straight to the default page,
			// unlike the null-bean branch.
			if (TextUtils.isEmpty(type)) {
				openDefaultPage(context);
			} else {
				if (shouldShowSplash(context)) {
					SplashActivity.start(context, bean);
				} else if ("homeData".equalsIgnoreCase(type)) {
					openMainPage(context, bean);
				} else {
					openDefaultPage(context);
				}

			}
		}
	}

	public static void handlePushJson(Context context, String json) {
		PushMessageBean bean = null;
		try {
			bean = (PushMessageBean) MJsonUtil.fromJson(json, PushMessageBean.class);
			// A payload that parses to null, or throws JsonSyntaxException, opens nothing at all.
			if (bean != null) {
				handlePushMessage(context, bean);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	private static void openWebPage(Context context, String url,
			boolean showTitleBar) {
		CommonWebView.start(context, url, showTitleBar);
	}

	private static boolean shouldShowSplash(Context context) {
		return CFApplication.getInstance().shouldShowSplash(context);
	}

	private static void openDefaultPage(Context context) {
		openWebPage(context, "", false);
	}

	private static void openMainPage(Context context, PushMessageBean bean) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("isStartForRefresh", true);
		intent.putExtra("type", bean.getContent_type());
		intent.putExtra("id", bean.getId());
		// NEW_TASK is needed because the context may be a receiver rather than an activity.
		// CLEAR_TOP brings back an existing MainActivity instead of stacking another one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}

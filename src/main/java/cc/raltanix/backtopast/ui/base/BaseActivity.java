/*
 * Base activity that caches the application context and records the text size and read mode
 * preferences in onCreate, so subclasses can later tell whether either changed. It also registers
 * itself with CFApplication and reports onResume and onPause to MobclickAgent. Volley errors
 * become a toast chosen by the error's class.
 */
package cc.raltanix.backtopast.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cc.raltanix.backtopast.CFApplication;
import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;
import cc.raltanix.backtopast.utils.ToastUtil;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity的父类
 */
public class BaseActivity extends FragmentActivity {

	private Context appContext = null;
	protected int savedTextSize;
	protected int savedNightMode;

	protected void showToast(int stringId) {
		ToastUtil.showToastResource(this.getAppContext(), stringId);
	}

	protected void showErrorMessage(int stringId, String defaultMsg) {
		showToast(defaultMsg);
	}

	protected void showToast(String message) {
		ToastUtil.showToast(this.getAppContext(), message);
	}

	/**
	 * Timeouts, server errors and missing connections each get their own message. Any other
	 * VolleyError, including null, falls through to the generic http_error text.
	 */
	protected void handleError(VolleyError error) {
		if (error instanceof TimeoutError) {
			showToast(R.string.http_error_msg_timeout);
		} else if (error instanceof ServerError) {
			showToast(R.string.http_error_msg_errorrequest);
		} else if (error instanceof NoConnectionError) {
			showToast(R.string.http_error_msg_nolink);
		} else {
			showToast(R.string.http_error);
		}

	}

	/**
	 * Sends Volley failures to handleError, so a subclass that overrides handleError changes the
	 * messages.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			handleError(error);
		}
	};

	/**
	 * 获取全局ApplicationContext
	 */
	public Context getAppContext() {
		// The CFApplication.appContext fallback is returned without being cached, so the next call
		// asks getApplicationContext() again.
		if (appContext == null) {
			appContext = getApplicationContext();
			if (appContext == null) {
				return CFApplication.appContext;
			}
		}
		return appContext;
	}

	/**
	 * savedTextSize is filled from getTextSize in onCreate. This check must use the same getter
	 * as that capture, or it reports a change every time.
	 */
	protected boolean isTextSizeChanged() {
		return savedTextSize != SharePreferenceUtil.getTextSize(getAppContext());
	}

	protected boolean isNightModeChanged() {
		return savedNightMode != SharePreferenceUtil.getReadMode(getAppContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filled before the preference reads below, which go through getAppContext().
		appContext = this.getApplicationContext();
		savedTextSize = SharePreferenceUtil.getTextSize(getAppContext());
		savedNightMode = SharePreferenceUtil.getReadMode(getAppContext());
		CFApplication application = (CFApplication) getApplication();
		CFApplication.getInstance().addActivity(this);

	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

package cc.raltanix.backtopast.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cc.raltanix.backtopast.R;
import cc.raltanix.backtopast.network.HostUtils;
import cc.raltanix.backtopast.network.RequestManager;
import cc.raltanix.backtopast.network.StringParamsRequest;
import cc.raltanix.backtopast.utils.SharePreferenceUtil;
import cc.raltanix.backtopast.utils.ToastUtil;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.util.Map;

public class BaseFragment extends Fragment {

	private Context appContext = null;
	protected int savedNightMode;
	protected int savedTextSize;

	/**
	 * Compares against the value captured in a(...) or by saveTextSize(), using the same getter as
	 * that capture.
	 */
	protected boolean isTextSizeChanged() {
		return savedTextSize != SharePreferenceUtil.getReadMode(i());
	}

	protected void saveTextSize() {
		savedTextSize = SharePreferenceUtil.getReadMode(i());
	}

	protected boolean isNightModeChanged() {
		return savedNightMode != SharePreferenceUtil.getTextSize(i());
	}

	/**
	 * Resets the baseline so isNightModeChanged() reports false until the preference changes
	 * again.
	 */
	protected void saveNightMode() {
		savedNightMode = SharePreferenceUtil.getTextSize(i());
	}

	protected void showToast(int stringId) {
		ToastUtil.showToastResource(this.i(), stringId);
	}

	protected void showToast(String message) {
		ToastUtil.showToast(this.i(), message);
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		// The application context and both baselines are captured here, before any subclass code
		// runs.
		appContext = this.j().getApplicationContext();
		savedNightMode = SharePreferenceUtil.getTextSize(appContext);
		savedTextSize = SharePreferenceUtil.getReadMode(appContext);
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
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
	};

	/**
	 * Posts params to HostUtils.getApiUrl() with this fragment as the request tag, so the
	 * cancelAll in t() drops them.
	 */
	public void request(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, 
			HostUtils.getApiUrl()
			, listener, errorListener, params);
		RequestManager.getInstance().addRequest(request, this);
	}

	@Override
	public void c() {
		super.c();
		try {
			// Sets Fragment's field "E" to null by reflection after super.c(). If the field is
			// missing or inaccessible, this throws a RuntimeException instead of carrying on.
			Field childFragmentManager = Fragment.class.getDeclaredField("E");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取App的Context
	 */
	@Override
	public Context i() {
		// Returns null until j() is non-null. Once found, the context is cached.
		if (appContext == null) {
			if (this.j() != null) {
				appContext = this.j().getApplicationContext();
			}
		}
		return appContext;
	}

	@Override
	public void t() {
		super.t();
		RequestManager.getInstance().cancelAll(this);
	}

}

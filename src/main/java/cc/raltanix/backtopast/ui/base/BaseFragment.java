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
	protected int savedTextSize;
	protected int savedNightMode;

	/**
	 * Compares against the value captured in onCreate(...) or by saveNightMode(), using the same getter as
	 * that capture.
	 */
	protected boolean isNightModeChanged() {
		return savedNightMode != SharePreferenceUtil.getReadMode(getContext());
	}

	protected void saveNightMode() {
		savedNightMode = SharePreferenceUtil.getReadMode(getContext());
	}

	protected boolean isTextSizeChanged() {
		return savedTextSize != SharePreferenceUtil.getTextSize(getContext());
	}

	/**
	 * Resets the baseline so isTextSizeChanged() reports false until the preference changes
	 * again.
	 */
	protected void saveTextSize() {
		savedTextSize = SharePreferenceUtil.getTextSize(getContext());
	}

	protected void showToast(int stringId) {
		ToastUtil.showToastResource(this.getContext(), stringId);
	}

	protected void showToast(String message) {
		ToastUtil.showToast(this.getContext(), message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context and both baselines are captured here, before any subclass code
		// runs.
		appContext = this.getActivity().getApplicationContext();
		savedTextSize = SharePreferenceUtil.getTextSize(appContext);
		savedNightMode = SharePreferenceUtil.getReadMode(appContext);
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
	 * cancelAll in onDestroy() drops them.
	 */
	public void request(Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, 
			HostUtils.getApiUrl()
			, listener, errorListener, params);
		RequestManager.getInstance().addRequest(request, this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets Fragment's field "mChildFragmentManager" to null by reflection after super.onDetach(). If the field is
			// missing or inaccessible, this throws a RuntimeException instead of carrying on.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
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
	public Context getContext() {
		// Returns null until getActivity() is non-null. Once found, the context is cached.
		if (appContext == null) {
			if (this.getActivity() != null) {
				appContext = this.getActivity().getApplicationContext();
			}
		}
		return appContext;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RequestManager.getInstance().cancelAll(this);
	}

}

/*
 * Shows short toasts through one shared Toast, so a new message replaces the text of the one
 * already shown instead of queueing another.
 */
package cc.raltanix.backtopast.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Created on the first call with that call's context, then reused by both methods for every
	 * later message.
	 */
	private static Toast toast = null;

	public static void showToastResource(Context context, int resId) {
		try {
			if (resId == 0 || context == null) {
				return;
			}
			if (toast == null) {
				toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
			} else {
				toast.setText(resId);
			}
			toast.show();
		} catch (Resources.NotFoundException e) {
		}
	}

	public static void showToast(Context context, String msg) {
		if (TextUtils.isEmpty(msg) || context == null) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}

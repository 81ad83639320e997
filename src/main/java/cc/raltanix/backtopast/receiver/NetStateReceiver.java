/*
 * Broadcast receiver that records the current connection type in GlobalVariable each time it
 * fires. It checks the mobile and Wi-Fi networks through ConnectivityManager.
 */
package cc.raltanix.backtopast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.raltanix.backtopast.Constants.GlobalVariable;

/**
 * 网络状态广播接收器
 */
public class NetStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobInfo = cManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// getNetworkInfo returns null when the device lacks that network type, so null counts as
		// disconnected.
		boolean isMobConnected = (mobInfo != null && mobInfo.isConnected());
		boolean isWifiConnected = (wifiInfo != null && wifiInfo.isConnected());
		
		GlobalVariable globalVariable = GlobalVariable.getInstance();
		// 0: no network, 1: mobile, 2: wifi
		if (!isMobConnected && !isWifiConnected){
			globalVariable.setMode(0);
		} else if (!isWifiConnected){
			globalVariable.setMode(1);
		} else {
			globalVariable.setMode(2);
		}
	}
}

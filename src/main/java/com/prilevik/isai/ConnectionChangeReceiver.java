/*
 * Runs on each broadcast it is registered for. It reads the Wi-Fi and mobile connection states,
 * then asks for the background service to be started if it is not already running. The start
 * request is made whatever the network states are, including when neither type is connected.
 */
package com.prilevik.isai;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prilevik.isai.service.ISAIService;

import java.util.List;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 沒有該網路類型的裝置會回傳 null
		NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiInfo = wifiNetwork != null ? wifiNetwork.getState() : null;
		if (NetworkInfo.State.CONNECTED == wifiInfo) {
		}

		NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Either state stays null on a device without that network type, and the comparison with
		// CONNECTED is simply false for null.
		NetworkInfo.State mobileInfo = mobileNetwork != null ? mobileNetwork.getState() : null;
		if (NetworkInfo.State.CONNECTED == mobileInfo) {
		}

		ISAIStartService(context);
	}

	public static void ISAIStartService(Context mContext) {
		if (!isServiceWorked(mContext)) {
			Intent i = new Intent(mContext, ISAIService.class);
			mContext.startService(i);
		}
	}

	/**
	 * Scans at most 100 running services for the class name built from this package plus the
	 * service path, and returns the started flag of the first match. No match gives false, so the
	 * caller starts the service.
	 */
	private static boolean isServiceWorked(Context mContext) {
		ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals(mContext.getPackageName() + ".service.ISAIService")) {
				return runningService.get(i).started;
			}
		}
		return false;
	}

}

/*
 * Starts the background service once the device finishes booting, but only when a scan of running
 * services shows it is not already started. The incoming action is matched against the boot action
 * before anything else runs.
 */
package com.prilevik.isai;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilevik.isai.service.ISAIService;

import java.util.List;

public class BootBroadcastReceiver extends BroadcastReceiver {

	static final String ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION)) {

			ISAIStartService(context);
			System.out.print("偵測");

		}

	}

	/**
	 * Running services are checked first, so a start request is sent only when the service is
	 * absent or not in the started state.
	 */
	public static void ISAIStartService(Context mContext) {
		if (!isServiceWorked(mContext)) {
			Intent i = new Intent(mContext, ISAIService.class);
			mContext.startService(i);
		}
	}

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

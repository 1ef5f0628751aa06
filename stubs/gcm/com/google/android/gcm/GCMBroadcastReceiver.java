/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which is no longer
 * available; Google's GCM service has been shut down. Only the members this app uses.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a push intent (REGISTRATION or RECEIVE) to the app's GCMIntentService, the class
 * named by the app package + ".GCMIntentService".
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = context.getPackageName();
		intent.setClassName(packageName, packageName + ".GCMIntentService");
		// Takes no wake lock, unlike the GCM library.
		context.startService(intent);
	}
}

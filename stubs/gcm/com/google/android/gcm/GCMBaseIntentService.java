/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which is no longer
 * available; Google's GCM service has been shut down. Only the members this app uses.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's GCMIntentService: hands a registration result to onRegistered/onError and a
 * push message to onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/** Returns true: the error is one that a later retry may get past. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			if (registrationId != null) {
				onRegistered(this, registrationId);
			} else {
				// An unregistration and every error land here; the GCM library would call
				// onUnregistered, or retry SERVICE_NOT_AVAILABLE.
				onError(this, intent.getStringExtra("error"));
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(this, intent);
		}
	}
}

/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which is no longer
 * available; Google's GCM service has been shut down. Only the members this app uses.
 * It reaches no server: the device is never registered.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/** Accepts every device. */
	public static void checkDevice(Context context) {
	}

	/** Accepts every manifest. */
	public static void checkManifest(Context context) {
	}

	/** Returns "" (not registered): there is no GCM server to hand out an id. */
	public static String getRegistrationId(Context context) {
		return "";
	}

	/** Does nothing: there is no GCM server to register with. */
	public static void register(Context context, String... senderIds) {
	}
}

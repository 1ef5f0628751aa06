/*
 * Obtains one device location and stores its longitude and latitude as text in AppSettings. getGPS
 * picks the best enabled provider, registers this object for updates every 1000 ms or 1 m, and
 * passes the last known fix to getLocation. When there is no such fix, onLocationChanged feeds
 * later fixes into the same method. The first non-null fix is stored and the listener removed, so
 * getGPS must be called again for a new reading.
 */
package com.prilevik.isai.model;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.prilevik.framework.AppSettings;

public class GPSLocation implements LocationListener {

	private LocationManager lms;
	private String bestProvider = LocationManager.GPS_PROVIDER;
	private Context context;

	public GPSLocation(Context context) {
		this.context = context;
	}

	public void getGPS() {
		locationServiceInitial();
	}

	private void locationServiceInitial() {
		lms = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// An empty Criteria sets no requirements, and true limits the choice to enabled providers.
		bestProvider = lms.getBestProvider(criteria, true);
		// With every provider off there is none to read, and nothing is stored.
		if (bestProvider == null)
			return;
		Location location = lms.getLastKnownLocation(bestProvider);
		lms.requestLocationUpdates(bestProvider, 1000, 1, this);
		getLocation(location);
	}

	private void getLocation(Location location) {
		// With no last known fix, updates are requested again and nothing is stored until the
		// first update brings one.
		if (location == null) {
			lms.requestLocationUpdates(bestProvider, 1000, 1, this);
		} else {
			Double longitude = location.getLongitude();
			Double latitude = location.getLatitude();
			AppSettings.setLongitude(longitude + "");
			AppSettings.setLatitude(latitude + "");
			lms.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		getLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}

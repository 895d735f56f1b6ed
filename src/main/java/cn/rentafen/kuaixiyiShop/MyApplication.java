/*
 * Starts the app by storing itself as the shared instance and as GloableParams.context. It then
 * seeds mLastLocation from the last known fix of each enabled provider and asks each of them for
 * updates, which overwrite the field as they arrive. Readers reach the field through
 * getInstance(). It stays null until some provider has produced a fix.
 */
package cn.rentafen.kuaixiyiShop;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import cn.rentafen.kuaixiyiShop.params.GloableParams;

/**
 * Keeps the last location fix from the system LocationManager; registration sends it.
 */
public class MyApplication extends Application implements LocationListener {
	private static MyApplication instance;
	public Location mLastLocation;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		GloableParams.context = this;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// A later provider's fix replaces an earlier one's whatever their ages. Without
			// location permission, the SecurityException ends the loop and the field keeps what it
			// had.
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null) {
					mLastLocation = last;
				}
				lm.requestLocationUpdates(provider, 60 * 1000, 0, this);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		mLastLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}

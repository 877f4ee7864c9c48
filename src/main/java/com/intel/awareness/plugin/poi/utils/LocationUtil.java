/*
 * Delivers one accurate enough location fix to the subclass through onNewLocation, then stops
 * listening. enable first checks last known GPS and network fixes from the past 600 seconds;
 * failing that it requests updates from each enabled provider on the given looper, the main looper
 * by default. A live fix is accepted when GPS accuracy is under 50 m or network accuracy under 100
 * m, after which disable removes the listener. mFinished makes callbacks that arrive after disable
 * do nothing.
 */
package com.intel.awareness.plugin.poi.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.Calendar;

public abstract class LocationUtil implements LocationListener {

	private static final String TAG = "PoiPlugin Location";
	private static final int DEFAULT_IGNORE_TIME = 600;
	private static final int NET_ACCEPTED_ACCURACY = 100;
	private static final int GPS_ACCEPTED_ACCURACY = 50;

	private final LocationManager mLM;
	private final Looper mLp;
	/**
	 * Starts true, so fixes delivered before enable, or after disable, are ignored.
	 */
	private boolean mFinished = true;

	public LocationUtil(Context ctx, Looper lp) {
		mLM = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		mLp = lp;
	}

	public LocationUtil(Context ctx) {
		this(ctx, Looper.getMainLooper());
	}

	public abstract void onNewLocation(Location loc);

	@Override
	public void onLocationChanged(Location loc) {

		if (mFinished)
			return;

		// Fixes from other providers, or not accurate enough, are only logged and listening goes
		// on.
		if (LocationManager.GPS_PROVIDER.equals(loc.getProvider())) {
			if (loc.getAccuracy() < GPS_ACCEPTED_ACCURACY) {
				onNewLocation(loc);
				disable();
			}
		} else if (LocationManager.NETWORK_PROVIDER.equals(loc.getProvider())) {
			if (loc.getAccuracy() < NET_ACCEPTED_ACCURACY) {
				onNewLocation(loc);
				disable();
			}
		}
		Log.d(TAG,
				"Location" + loc.getLatitude() + "---" + loc.getLongitude()
						+ "---" + loc.getAccuracy());
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	public void enable() {

		if (checkLastKnownLocation(DEFAULT_IGNORE_TIME)) {
			disable();
		} else {
			synchronized (this) {
				mFinished = false;
				boolean isValid = false;
				if (mLM.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					mLM.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0.0f, this,
							mLp);
					isValid = true;
				}
				if (mLM.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					mLM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
							0.0f, this, mLp);
					isValid = true;
				}
				// With neither provider enabled no fix can arrive, so the request is closed at
				// once.
				if (!isValid)
					disable();
			}
		}
	}

	public void disable() {
		synchronized (this) {
			mFinished = true;
			mLM.removeUpdates(this);
		}
	}

	/**
	 * A recent network fix replaces a GPS one only when strictly more accurate: GPS at 30 m and
	 * network at 20 m picks network, while network at 40 m keeps GPS. Without a GPS fix, network
	 * must be under 100 m. A chosen fix is delivered right away.
	 */
	private boolean checkLastKnownLocation(int secs) {
		boolean ret = false;
		Location bestLoc = null;
		Calendar thres = Calendar.getInstance();
		thres.add(Calendar.SECOND, -secs);

		// check gps
		Location locGps = mLM.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (locGps != null && locGps.getTime() > thres.getTimeInMillis()
				&& locGps.getAccuracy() < GPS_ACCEPTED_ACCURACY) {
			bestLoc = locGps;
		}

		// check network
		Location locNet = mLM
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (locNet != null && locNet.getTime() > thres.getTimeInMillis()) {
			if (bestLoc == null) {
				if (locNet.getAccuracy() < NET_ACCEPTED_ACCURACY) {
					bestLoc = locNet;
				}
			} else {
				if (locNet.getAccuracy() < bestLoc.getAccuracy()) {
					bestLoc = locNet;
				}
			}
		}

		if (bestLoc != null) {
			onNewLocation(bestLoc);
			ret = true;
		}

		return ret;
	}

}

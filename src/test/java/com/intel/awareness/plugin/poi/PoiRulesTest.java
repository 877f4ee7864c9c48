/*
 * Checks how the screen reads the host's POI JSON and which fixes LocationUtil passes on. Each
 * LocationUtil here records what it delivers in mDelivered, and simulate pushes a fix through the
 * shadow LocationManager, then idles the main looper so the listeners run.
 */
package com.intel.awareness.plugin.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.intel.awareness.plugin.poi.utils.LocationUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The rules the jobs rest on: reading the host's POIs and accepting a location fix. */
@RunWith(RobolectricTestRunner.class)
public class PoiRulesTest {

	/**
	 * JUnit builds a new instance for each test, so every test starts with an empty list.
	 */
	private final List<Location> mDelivered = new ArrayList<Location>();
	private final Context mApp = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager mLocations = shadowOf(
			(LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));

	@Test
	public void loadParamKeepsEntriesBeforeMalformedOne() {
		// B has no coordinates, so reading stops there: A is kept and C after it is lost, one row
		// in all.
		String pois = "[{\"name\":\"A\",\"latitude\":1,\"longitude\":2,\"radius\":100,\"mask\":1},"
				+ "{\"name\":\"B\"},"
				+ "{\"name\":\"C\",\"latitude\":3,\"longitude\":4,\"radius\":100,\"mask\":1}]";
		Intent host = new Intent(mApp, PoiPluginConfigureActivity.class).putExtra("iplugin-param-extra", pois);
		PoiPluginConfigureActivity screen = Robolectric.buildActivity(PoiPluginConfigureActivity.class, host)
				.setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_selectedpois);
		assertEquals(1, list.getAdapter().getCount());
	}

	private LocationUtil enableLocationUtil() {
		LocationUtil util = new LocationUtil(mApp) {
			@Override
			public void onNewLocation(Location loc) {
				mDelivered.add(loc);
			}
		};
		util.enable();
		return util;
	}

	private void simulate(String provider, double lat, float accuracy) {
		// Longitude is 0 throughout; the latitude tells which fix was delivered.
		Location fix = Device.fix(provider, lat, 0, accuracy);
		// Too old to be taken from the cache by the next LocationUtil.
		fix.setTime(System.currentTimeMillis() - 700 * 1000);
		mLocations.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void locationUtilTakesOneGoodEnoughFix() {
		// GPS at 50 m and network at 100 m are passed over, network at 99 m is taken, and the
		// later GPS fix at 10 m is not, since one LocationUtil delivers a single fix.
		mLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		enableLocationUtil();
		simulate(LocationManager.GPS_PROVIDER, 1, 50);
		simulate(LocationManager.NETWORK_PROVIDER, 2, 100);
		assertTrue(mDelivered.isEmpty());
		simulate(LocationManager.NETWORK_PROVIDER, 3, 99);
		simulate(LocationManager.GPS_PROVIDER, 4, 10);
		assertEquals(1, mDelivered.size());
		assertEquals(3, mDelivered.get(0).getLatitude(), 0);

		mDelivered.clear();
		// A second LocationUtil delivers again: GPS at 49 m is enough.
		enableLocationUtil();
		simulate(LocationManager.GPS_PROVIDER, 5, 49);
		assertEquals(5, mDelivered.get(0).getLatitude(), 0);
	}

	@Test
	public void locationUtilTakesRecentCachedFixAtOnce() {
		Location old = Device.fix(LocationManager.GPS_PROVIDER, 1, 0, 10);
		// A cached fix 601 s old is ignored, while one 590 s old is delivered as soon as enable is
		// called.
		old.setTime(System.currentTimeMillis() - 601 * 1000);
		Device.setLastFix(old);
		enableLocationUtil();
		assertTrue(mDelivered.isEmpty());

		Location recent = Device.fix(LocationManager.GPS_PROVIDER, 2, 0, 10);
		recent.setTime(System.currentTimeMillis() - 590 * 1000);
		Device.setLastFix(recent);
		enableLocationUtil();
		assertEquals(2, mDelivered.get(0).getLatitude(), 0);
	}

	@Test
	public void locationUtilDeliversNothingWithNoProviderOn() {
		// With both providers off, even a 10 m GPS fix is not delivered.
		mLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		mLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		enableLocationUtil();
		simulate(LocationManager.GPS_PROVIDER, 1, 10);
		assertTrue(mDelivered.isEmpty());
	}
}

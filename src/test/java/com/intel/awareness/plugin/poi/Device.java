package com.intel.awareness.plugin.poi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.intel.awareness.plugin.poi.utils.DbOpenHelper;

import contextframework.ContextFrameworkService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Plays the device for tests and the start: the context framework's app, location fixes, the map. */
public final class Device {

	private static Thread sTask;

	/** Makes the framework stand-in bindable, as its app is on a device, and runs AsyncTasks on a thread we can await. */
	public static ContextFrameworkService installContextFramework() throws Exception {
		// DbOpenHelper keeps the first Context it gets; each test has a new application.
		Field instance = DbOpenHelper.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		ContextFrameworkService service = Robolectric.setupService(ContextFrameworkService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.intel.context.service.CACService").setPackage("com.intel.context.service"),
				new ComponentName("com.intel.context.service", "CACService"), service.onBind(null));
		ShadowPausedAsyncTask.overrideExecutor(r -> (sTask = new Thread(r)).start());
		return service;
	}

	public static void addPoiRecord(ContextFrameworkService service, int id, double lat, double lng) {
		service.addRecord("Historical.location.poi", "{\"id\":" + id + ",\"latitude\":" + lat
				+ ",\"longitude\":" + lng + ",\"freq\":1}");
	}

	/** Waits for the AsyncTask, idling the main looper, where the Accessor's connection arrives. */
	public static void awaitTask() throws InterruptedException {
		idleUntil(() -> sTask != null && !sTask.isAlive());
	}

	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	public static Location fix(String provider, double lat, double lng, float accuracy) {
		Location loc = new Location(provider);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAccuracy(accuracy);
		loc.setTime(System.currentTimeMillis());
		return loc;
	}

	public static void setLastFix(Location loc) {
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(loc.getProvider(), loc);
	}

	public static GoogleMap map(FragmentActivity activity, int id) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
	}
}

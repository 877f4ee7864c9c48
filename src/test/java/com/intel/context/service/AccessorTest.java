/*
 * Tests the Accessor client and its users against a ContextFrameworkService that Device installs
 * before each test. Getters that wait for the service binding run on a worker thread through
 * offMain, so the test thread never blocks on them. The tests cover four more things. A null
 * context is rejected. A lost service sends a broadcast carrying the status stored in the
 * framework package's preferences. A bound source registers under its token. PoiOpenHelper.connect
 * fails until the POI dataset holds a record.
 */
package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.intel.awareness.plugin.poi.Device;
import com.intel.awareness.plugin.poi.utils.PoiOpenHelper;

import contextframework.ContextFrameworkService;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The context framework client: connecting, losing the service, registering a source, opening the POI table. */
@RunWith(RobolectricTestRunner.class)
public class AccessorTest {

	/**
	 * The framework's package name; a package of this name must be installed before its
	 * preferences can be reached through createPackageContext.
	 */
	private static final String FW = "com.intel.context.service";

	/**
	 * Its activate and deactivate calls always succeed, so only the binding and registration path
	 * is tested.
	 */
	public static class Source extends SourceAccessService {
		@Override public void init(SourceEngineAccess sourceAccess) {}
		@Override public boolean activateContext(SubscriptionTuplet t, DataSetIdent d, SourcePublisher p) { return true; }
		@Override public boolean deactivateContext(DataSetIdent d) { return true; }
		@Override public void updateContext() {}
	}

	private final Application mApp = RuntimeEnvironment.getApplication();
	private ContextFrameworkService mFw;

	@Before
	public void setUp() throws Exception {
		mFw = Device.installContextFramework();
	}

	/** Runs call on a worker thread, as the Accessor's getters require. */
	private static <T> T offMain(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// Waiting through Device.idleUntil, not task.get(), keeps this thread from sitting blocked
		// until the worker finishes.
		Device.idleUntil(task::isDone);
		return task.get();
	}

	@Test
	public void getterOnUiThreadBeforeConnectionDetectsDeadlock() throws Exception {
		Accessor accessor = new Accessor(mApp);
		// With no connection yet, a getter on the test thread throws instead of waiting.
		RuntimeException e = assertThrows(RuntimeException.class, accessor::getHistoricalInterface);
		assertTrue(e.getMessage().startsWith("Deadlock detected"));
	}

	@Test
	public void nullContextIsRejected() {
		assertThrows(CFException.class, () -> new Accessor(null));
	}

	@Test
	public void lostServiceBroadcastsItsStoredStatus() throws Exception {
		Accessor accessor = new Accessor(mApp);
		// Fetching an interface first makes sure the binding exists before it is cut below.
		assertNotNull(offMain(accessor::getHistoricalInterface));
		PackageInfo fwApp = new PackageInfo();
		fwApp.packageName = FW;
		fwApp.applicationInfo = new ApplicationInfo();
		fwApp.applicationInfo.packageName = FW;
		// The preferences file lives under this dataDir, so the package has to be installed before
		// they are written.
		fwApp.applicationInfo.dataDir = new File(mApp.getDataDir(), FW).getPath();
		shadowOf(mApp.getPackageManager()).installPackage(fwApp);
		mApp.createPackageContext(FW, 0).getSharedPreferences(Accessor.PREFS_NAME, 0).edit()
				.putInt("status", Accessor.CACSERVICE_CRASH).commit();

		ServiceConnection conn = shadowOf(mApp).getBoundServiceConnections().get(0);
		// Calling onServiceDisconnected by hand acts out the framework service going away.
		conn.onServiceDisconnected(new ComponentName(FW, "CACService"));

		Intent sent = null;
		for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
			// A later matching broadcast replaces an earlier one, so the last is checked.
			if (Accessor.CAC_SERVICE_DISCONECTED.equals(i.getAction())) sent = i;
		}
		assertNotNull(sent);
		// The stored CACSERVICE_CRASH status is expected as ServiceError 1; -1 shows the extra was
		// missing.
		assertEquals(1, sent.getIntExtra("ServiceError", -1));
	}

	@Test
	public void boundSourceRegistersUnderItsToken() throws Exception {
		Intent bind = new Intent(mApp, Source.class).putExtra("token.unique", "tok-1");
		Source src = Robolectric.buildService(Source.class, bind).create().get();
		// buildService does not bind, so onBind is called directly; registration then arrives
		// later, hence the wait.
		src.onBind(bind);
		Device.idleUntil(() -> mFw.getSource("tok-1") != null);
		// assertSame checks that the framework holds the source's own binder object.
		assertSame(src.sa, mFw.getSource("tok-1"));
	}

	@Test
	public void connectNeedsThePoiDataset() throws Exception {
		PoiOpenHelper poi = new PoiOpenHelper(mApp);
		assertFalse(offMain(poi::connect));
		// A failed open disconnects, releasing the binding.
		assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
		// The framework lists a dataset only once it has records, so after this connect succeeds.
		Device.addPoiRecord(mFw, 1, 1, 2);
		assertTrue(offMain(poi::connect));
	}
}

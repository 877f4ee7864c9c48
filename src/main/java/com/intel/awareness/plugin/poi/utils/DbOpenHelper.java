/*
 * Keeps one process-wide connection to the historical service and the tables opened over it, keyed
 * by table class. getInstance builds the singleton on the application context; init reconnects and
 * registers a TablePoi only if its dataset resolves, and exit disconnects and forgets all tables.
 * init, exit and getTable synchronize on the helper, so a reader never sees the table map half
 * rebuilt.
 */
package com.intel.awareness.plugin.poi.utils;

import android.content.Context;
import android.util.Log;

import com.intel.context.service.Accessor;
import com.intel.context.service.CFException;
import com.intel.context.service.Historical;

import java.util.HashMap;
import java.util.Map;

public final class DbOpenHelper {

	private static final String TAG = "DbOpenHelper";
	private static volatile DbOpenHelper sInstance;

	private final Context mCtx;
	private final Map<Class<?>, DbBase> mTables;

	private Accessor mAccessor;

	private Historical mHistorical;

	private DbOpenHelper(Context ctx) {
		mTables = new HashMap<Class<?>, DbBase>();
		mCtx = ctx;
	}

	public synchronized boolean init() {

		boolean ret = true;
		// A connection left by an earlier init is released before a new one replaces it.
		exit();
		try {
			mAccessor = new Accessor(mCtx.getApplicationContext());
			mHistorical = mAccessor.getHistoricalInterface();

			TablePoi tblPoi = new TablePoi(mHistorical);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!tblPoi.init()) {
				Log.d(TAG, "Failed to int Table_Trail");
				ret = false;
			} else {
				mTables.put(TablePoi.class, tblPoi);
			}

		} catch (CFException e) {
			ret = false;
			e.printStackTrace();

		}
		// Any failure tears down the partly built state, so a false return leaves no accessor and
		// an empty table map.
		if (!ret) {
			exit();
		}
		return ret;
	}

	public synchronized void exit() {
		if (null != mAccessor) {
			mAccessor.disconnect();
			mAccessor = null;
		}
		mTables.clear();
	}

	/**
	 * Unregistered classes throw IllegalArgumentException instead of returning null, for example
	 * after a failed init or after exit.
	 */
	public synchronized DbBase getTable(Class<?> table) {
		DbBase ret = mTables.get(table);
		if (ret == null) {
			throw new IllegalArgumentException();
		}
		return ret;
	}

	/**
	 * If ctx is null and no instance exists yet, this returns null; once created, later ctx
	 * arguments are ignored.
	 */
	public static DbOpenHelper getInstance(Context ctx) {
		if (null == sInstance) {
			synchronized (DbOpenHelper.class) {
				if (sInstance == null && ctx != null) {
					sInstance = new DbOpenHelper(ctx.getApplicationContext());
				}
			}
		}
		return sInstance;
	}
}

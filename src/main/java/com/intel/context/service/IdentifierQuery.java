package com.intel.context.service;

import android.os.IBinder;

/**
 * Client side of the framework's identifier query interface; holds the binder IAccessor returned.
 */
public class IdentifierQuery {

	private final IBinder mBinder;

	public IdentifierQuery(IBinder binder) {
		mBinder = binder;
	}
}

package com.intel.context.service;

import android.os.IBinder;

/**
 * Client side of the framework's access control interface; holds the binder IAccessor returned.
 */
public class AccessControl {

	private final IBinder mBinder;

	public AccessControl(IBinder binder) {
		mBinder = binder;
	}
}

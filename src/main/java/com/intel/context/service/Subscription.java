package com.intel.context.service;

import android.os.IBinder;

/**
 * Client side of the framework's subscription interface; holds the binder IAccessor returned.
 */
public class Subscription {

	private final IBinder mBinder;

	public Subscription(IBinder binder) {
		mBinder = binder;
	}
}

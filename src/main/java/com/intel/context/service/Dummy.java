package com.intel.context.service;

import android.os.Binder;

/**
 * Token the Accessor hands the service in IAccessor.setDummy, identifying this client.
 */
public class Dummy extends Binder {
}

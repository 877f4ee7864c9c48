package com.intel.context.service;

import android.os.Binder;

/**
 * Handle a context source registers with; a binder, so it can cross IPublisher.
 */
public class SourceAccess extends Binder {

	private final SourceAccessService mService;

	public SourceAccess(SourceAccessService service) {
		mService = service;
	}
}

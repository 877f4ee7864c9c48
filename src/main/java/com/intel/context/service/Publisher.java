package com.intel.context.service;

import android.os.RemoteException;

/**
 * Registers context sources with the framework.
 */
public class Publisher {

	private final IPublisher mPublisher;

	public Publisher(IPublisher publisher) {
		mPublisher = publisher;
	}

	/**
	 * Registers source under token, the "token.unique" the framework bound the source with.
	 */
	public void RegisterContextSource(String token, SourceAccess source)
			throws CFException {
		try {
			mPublisher.registerContextSource(token, source);
		} catch (RemoteException e) {
			throw new CFException("RegisterContextSource failed: " + e,
					CFException.Source.CFERROR_SRC_INTERFACE,
					CFException.ErrorCode.CFERROR_INTERNAL);
		}
	}
}

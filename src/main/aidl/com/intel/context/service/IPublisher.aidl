package com.intel.context.service;

/** Registers context sources; source is the SourceAccess binder of the source. */
interface IPublisher {
	void registerContextSource(String token, IBinder source);
}

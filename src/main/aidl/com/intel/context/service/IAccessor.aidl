package com.intel.context.service;

import com.intel.context.service.IHistorical;
import com.intel.context.service.IPublisher;

/** One client's access to the framework; dummy is the client's token. */
interface IAccessor {
	void setDummy(IBinder dummy);
	IBinder getSubscriptionInterface();
	IBinder getIdentifierQueryInterfaceBinder();
	IBinder getAccessControlInterface();
	IPublisher getPublisherInterface();
	IHistorical getHistoricalInterface();
}

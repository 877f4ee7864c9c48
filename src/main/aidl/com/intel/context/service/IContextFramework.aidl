package com.intel.context.service;

import com.intel.context.service.IAccessor;

/** Entry point the context framework service returns from onBind. */
interface IContextFramework {
	IAccessor getAccessor();
	void cleanAccessor(IAccessor accessor);
}

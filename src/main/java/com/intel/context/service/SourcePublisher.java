package com.intel.context.service;

/**
 * Where a source publishes the context it was activated for.
 */
public interface SourcePublisher {
}

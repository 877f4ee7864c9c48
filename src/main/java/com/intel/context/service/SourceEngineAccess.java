package com.intel.context.service;

/**
 * Access to the context engine handed to SourceAccessService.init.
 */
public interface SourceEngineAccess {
}

package com.intel.context.service;

/**
 * Identifies a subscription's dataset.
 */
public class DataSetIdent {
}

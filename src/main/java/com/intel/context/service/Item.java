package com.intel.context.service;

/**
 * One stored record.
 */
public class Item {

	/** The record's value, as JSON. */
	public String value;

	Item(String value) {
		this.value = value;
	}
}

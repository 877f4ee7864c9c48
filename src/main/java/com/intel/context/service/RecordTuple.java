package com.intel.context.service;

/**
 * Describes which records a Historical request is about; read directly by Historical.
 */
public class RecordTuple {

	String mIdentifier;
	String mOptions;
	String mDateTimeRequest;

	public void setIdentifier(String identifier) {
		mIdentifier = identifier;
	}

	/** Options as JSON, e.g. {"max_age":31}. */
	public void setOptions(String options) {
		mOptions = options;
	}

	public void setDateTimeRequest(String dateTimeRequest) {
		mDateTimeRequest = dateTimeRequest;
	}
}

package com.intel.context.service;

/**
 * Error reported by the context framework client; the message names where it came from and its
 * code.
 */
public class CFException extends Exception {

	public enum Source {
		CFERROR_SRC_INTERFACE
	}

	public enum ErrorCode {
		CFERROR_INVALID_PARAM, CFERROR_INTERNAL
	}

	public CFException(String message, Source source, ErrorCode code) {
		super(message + " (" + source + ", " + code + ")");
	}
}

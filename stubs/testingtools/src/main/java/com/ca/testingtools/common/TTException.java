/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.common;

/**
 * A failure in the testing tools layer: the request could not be built, sent or read.
 */
public class TTException extends Exception {

	private static final long serialVersionUID = 1L;

	public TTException(String message) {
		super(message);
	}

	public TTException(String message, Throwable cause) {
		super(message, cause);
	}
}

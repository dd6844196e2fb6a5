/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.common;

/**
 * The server answered with an HTTP status other than 200 (401 for refused credentials,
 * 404 for a service or command it does not have).
 */
public class TTHttpException extends TTException {

	private static final long serialVersionUID = 1L;

	private final int httpStatusCode;

	public TTHttpException(int httpStatusCode, String message) {
		super(message);
		this.httpStatusCode = httpStatusCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}
}

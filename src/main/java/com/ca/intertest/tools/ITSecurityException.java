package com.ca.intertest.tools;

/**
 * A logon or access failure reported by the server (bad user id or password, access refused).
 */
public class ITSecurityException extends ITException {

	private static final long serialVersionUID = 1L;

	/**
	 * Catch it before ITException to tell logon failures from other errors.
	 */
	public ITSecurityException(String message) {
		super(message);
	}
}

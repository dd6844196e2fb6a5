package com.ca.intertest.tools;

/**
 * Thrown by {@link HexUtil} when text holds a character that has no EBCDIC byte.
 */
public class ITHexUtilException extends ITException {

	private static final long serialVersionUID = 1L;

	/**
	 * Being an ITException, it is caught by handlers for ITException.
	 */
	public ITHexUtilException(String message) {
		super(message);
	}
}

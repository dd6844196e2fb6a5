package com.ca.intertest.tools;

/**
 * The checked exception of the plug-in: a failed request, a bad reply or a bad setting.
 * Its message is shown to the user.
 */
public class ITException extends Exception {

	private static final long serialVersionUID = 1L;

	public ITException() {
		super();
	}

	public ITException(String message) {
		super(message);
	}

	/**
	 * Exception(Throwable) takes the cause's toString() as the message, so the class name of the
	 * cause is shown too.
	 */
	public ITException(Throwable cause) {
		super(cause);
	}
}

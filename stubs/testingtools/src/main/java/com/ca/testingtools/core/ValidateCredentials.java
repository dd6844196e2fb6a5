/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.core;

import java.util.HashMap;

import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLDocument;

/**
 * Asks the server whether it accepts the user and password of a TTServer: command
 * <code>logon</code> on the service <code>testingtools/utility</code>.
 */
public class ValidateCredentials {

	/** returned when the server refuses the credentials (HTTP 401) or cannot be reached */
	private static final int REFUSED = 8;

	private final TTServer server;

	public ValidateCredentials(TTServer server) {
		this.server = server;
	}

	/**
	 * @param doSignon whether the user and password go with the request
	 * @return 0 when the server accepts them, else the reply's error level or REFUSED
	 */
	public int run(boolean doSignon) {
		try {
			return new ServerConnect(server, "testingtools/utility")
					.connect("logon", new HashMap<String, Object>(), doSignon, (XMLDocument) null)
					.getErrorLevel();
		} catch (TTException e) {
			return REFUSED;
		}
	}
}

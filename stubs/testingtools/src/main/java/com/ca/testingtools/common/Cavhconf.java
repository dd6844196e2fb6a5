/*
 * Replacement for the outside package com.ca.testingtools, written from the plug-in's callers.
 */
package com.ca.testingtools.common;

/**
 * The server configuration as far as the plug-in asks for it: whether interactive debugging
 * is enabled for CICS (intci) and for batch (intbt).
 */
public class Cavhconf {

	private final boolean pintIntci;
	private final boolean pintIntbt;

	Cavhconf(boolean pintIntci, boolean pintIntbt) {
		this.pintIntci = pintIntci;
		this.pintIntbt = pintIntbt;
	}

	public boolean isPintIntci() {
		return pintIntci;
	}

	public boolean isPintIntbt() {
		return pintIntbt;
	}
}

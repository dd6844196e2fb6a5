package com.ca.intertest.tools;

/**
 * Commands of the HTTP server; toString() gives the command name sent.
 */
public enum Command {
	/**
	 * Each constant's name is sent as the command, so renaming a constant changes the wire
	 * command.
	 */
	passthru, getfile, putfile
}

package com.ca.intertest.tools;

/**
 * Ends the debug session; the program runs on without the debugger.
 */
public class TerminateSessionMessage extends DebugMessage {

	/**
	 * Adds no fields of its own, so the writeFields and readFields it inherits are used.
	 */
	public TerminateSessionMessage() {
		messageID = MessageIDs.REQ_TERMINATE_SESSION;
	}
}

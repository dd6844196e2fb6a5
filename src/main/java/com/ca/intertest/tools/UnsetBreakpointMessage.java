package com.ca.intertest.tools;

/**
 * Removes the breakpoint with the given breakpoint ID (ID 5).
 */
public class UnsetBreakpointMessage extends BreakpointMessage {

	/**
	 * Adds no fields of its own; only the message ID sets it apart from a BreakpointMessage.
	 */
	public UnsetBreakpointMessage() {
		messageID = MessageIDs.REQ_UNSET_BREAKPOINT;
	}
}

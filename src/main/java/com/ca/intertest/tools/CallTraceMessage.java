package com.ca.intertest.tools;

/**
 * Asks for the call chain of the task at the breakpoint. The reply is a
 * {@link CallTraceListMessage}.
 */
public class CallTraceMessage extends DebugMessage {

	/**
	 * Only the header is sent; this message has no fields of its own.
	 */
	public CallTraceMessage() {
		messageID = MessageIDs.REQ_CALL_TRACE;
	}
}

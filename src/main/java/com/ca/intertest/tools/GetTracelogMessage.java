package com.ca.intertest.tools;

/**
 * Asks for the trace log (backtrace) of the task at the breakpoint. The reply is a
 * {@link BacktraceLogMessage}.
 */
public class GetTracelogMessage extends DebugMessage {

	public GetTracelogMessage() {
		// Declares no fields; the message ID alone names the request.
		messageID = MessageIDs.REQ_GET_TRACELOG;
	}
}

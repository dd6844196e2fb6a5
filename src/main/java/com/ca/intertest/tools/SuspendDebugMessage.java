package com.ca.intertest.tools;

/**
 * Suspends debugging of a batch job; expects no reply.
 */
public class SuspendDebugMessage extends DebugMessage {

	public SuspendDebugMessage() {
		// Only the message ID is set, and this message carries no fields of its own.
		messageID = MessageIDs.REQ_SUSPEND_DEBUG;
	}
}

package com.ca.intertest.tools;

/**
 * Asks the CICS server about its system (reply: INQSYSResponseMessage).
 */
public class INQSYSMessage extends DebugMessage {

	public INQSYSMessage() {
		// Declares no fields; the message ID alone names the request.
		messageID = MessageIDs.REQ_INQSYS;
	}
}

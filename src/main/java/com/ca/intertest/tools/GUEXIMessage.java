package com.ca.intertest.tools;

/**
 * Asks the CICS server for its list of user exits (reply: PUEXIMessage).
 */
public class GUEXIMessage extends DebugMessage {

	public GUEXIMessage() {
		// Declares no fields; the message ID alone names the request.
		messageID = MessageIDs.REQ_GUEXI;
	}
}

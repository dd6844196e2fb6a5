package com.ca.intertest.tools;

/**
 * A request to the debug service itself; the sub-message says which (1 = shut down).
 */
public class ServerRequestMessage extends DebugMessage {

	public ServerRequestMessage(short request) {
		messageID = MessageIDs.REQ_SERVER_REQUEST;
		// The request code travels only in the sub-message ID.
		submessageID = request;
	}
}

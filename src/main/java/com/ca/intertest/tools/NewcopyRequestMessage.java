package com.ca.intertest.tools;

/**
 * Asks the CICS server to load a new copy of the program.
 */
public class NewcopyRequestMessage extends DebugMessage {

	public NewcopyRequestMessage() {
		// Adds no fields of its own to the message.
		messageID = MessageIDs.REQ_NEWCOPY;
	}
}

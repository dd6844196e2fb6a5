package com.ca.intertest.tools;

/**
 * Continuation marker: when it is the last message of a packet, another packet of the same
 * reply follows.
 */
public class MoreMessage extends DebugMessage {

	public MoreMessage() {
		// Carries no fields of its own; the ID alone is the marker.
		messageID = MessageIDs.REP_MORE;
	}
}

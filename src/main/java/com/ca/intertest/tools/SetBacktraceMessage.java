/*
 * Carries a user ID and a terminal ID as two strings, written and read in that order. Which switch
 * is meant and whether it turns on or off is given by the submessage, which this class does not
 * set.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Switches statement trace (sub 4 on, 8 off) or data monitoring (sub 1 on, 2 off).
 */
public class SetBacktraceMessage extends DebugMessage {

	protected String userID;
	protected String termID;

	public SetBacktraceMessage() {
		messageID = MessageIDs.REQ_SET_BACKTRACE;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// userID must go before termID, because readFields reads them in that order.
		writeString(out, userID);
		writeString(out, termID);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		userID = readString(in);
		termID = readString(in);
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setTermID(String termID) {
		this.termID = termID;
	}
}

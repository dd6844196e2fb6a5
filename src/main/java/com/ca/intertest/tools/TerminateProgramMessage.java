package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Ends the program at the breakpoint, with an abend code if one is set (ID 17).
 */
public class TerminateProgramMessage extends DebugMessage {

	protected String ABENDCode;

	public TerminateProgramMessage() throws ITException {
		messageID = MessageIDs.REQ_TERMINATE_PROGRAM;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// ABENDCode stays null unless setABENDCode was called, and it is the only field of this
		// message.
		writeString(out, ABENDCode);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		ABENDCode = readString(in);
	}

	public void setABENDCode(String ABENDCode) {
		this.ABENDCode = ABENDCode;
	}
}

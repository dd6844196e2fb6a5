package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Set-breakpoint reply (ID 6): the ID the server gave the breakpoint of the request.
 */
public class SETBKPMessage extends DebugMessage {

	protected long breakpointID;

	public SETBKPMessage() {
		messageID = MessageIDs.REP_SETBKP;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// The ID is sent as an eight-byte long, matching the long breakpointID that a
		// RequestBreakpointMessage is built with.
		out.writeLong(breakpointID);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		breakpointID = in.readLong();
	}

	public long getBreakpointID() {
		return breakpointID;
	}
}

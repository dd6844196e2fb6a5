/*
 * Builds a request whose body is only the user and terminal IDs. The on or off choice travels in
 * the header's submessage ID, set through the inherited setter.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Switches execution counts on (sub 1) or off (sub 2) (ID 36).
 */
public class ExecutionCountsMessage extends DebugMessage {

	protected String userId;
	protected String termId;

	public ExecutionCountsMessage() {
		messageID = MessageIDs.REQ_EXECUTION_COUNTS;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// A null ID is written with length -1 and read back as null.
		writeString(out, userId);
		writeString(out, termId);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		userId = readString(in);
		termId = readString(in);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}
}

package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Resumes the program: ID 10 resume, 11 continue at the statement, 12 step (sub 1 over, 2 return).
 */
public class ExecuteMessage extends DebugMessage {

	protected int statement;

	public ExecuteMessage() {
		// This always starts as resume; continue and step need the ID and submessage set after
		// construction.
		messageID = MessageIDs.REQ_EXECUTE_RESUME;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// The statement is always sent, even for a resume that does not use it.
		out.writeInt(statement);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		statement = in.readInt();
	}

	public void setStatement(int statement) {
		this.statement = statement;
	}
}

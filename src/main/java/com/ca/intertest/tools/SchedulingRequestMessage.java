package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the batch server for the scheduling table of a database ("D" DB2, "I" IMS). The reply is
 * a {@link SchedulingReturnMessage}.
 */
public class SchedulingRequestMessage extends DebugMessage {

	protected String database;

	public SchedulingRequestMessage() {
		messageID = MessageIDs.REQ_SCHEDULING_REQUEST;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// The database code is the only field, "D" or "I". setDatabase does not check it.
		writeString(out, database);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		database = readString(in);
	}

	public void setDatabase(String database) {
		this.database = database;
	}
}

package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply to a {@link ListQueueMessage}: a result code and one fixed-width entry per queued job
 * (job name, step name, owner, session token in hex, program).
 */
public class QueueListMessage extends DebugMessage {

	protected int result;
	/**
	 * This starts empty, so getEntries gives an empty array, not null, before any read.
	 */
	protected String[] entries = new String[0];

	public QueueListMessage() {
		messageID = MessageIDs.REP_QUEUE_LIST;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// The result code comes before the entries, and readFields must read them in the same
		// order.
		out.writeInt(result);
		writeStrings(out, entries);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		result = in.readInt();
		entries = readStrings(in);
	}

	public int getResult() {
		return result;
	}

	public String[] getEntries() {
		return entries;
	}
}

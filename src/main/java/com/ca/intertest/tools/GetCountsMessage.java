package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Execution counts of a program, in reply to an ExecutionCountsMessage: a result code (0 or 4
 * when counts are returned), the count of each statement and the highest count.
 * On the wire the table is an int count followed by statement and count pairs.
 */
public class GetCountsMessage extends DebugMessage {

	protected int resultCode;
	protected int maxCount;
	protected HashMap<Integer, Integer> countsTable = new HashMap<Integer, Integer>();

	public GetCountsMessage() {
		messageID = MessageIDs.REP_GET_COUNTS;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(resultCode);
		out.writeInt(maxCount);
		out.writeInt(countsTable.size());
		// HashMap order is unspecified, so the pairs go out in no set statement order; the reader
		// keys them by statement.
		for (Map.Entry<Integer, Integer> entry : countsTable.entrySet()) {
			out.writeInt(entry.getKey());
			out.writeInt(entry.getValue());
		}
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		resultCode = in.readInt();
		maxCount = in.readInt();
		int count = in.readInt();
		countsTable = new HashMap<Integer, Integer>(count);
		for (int ix = 0; ix < count; ix++)
			countsTable.put(in.readInt(), in.readInt());
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public HashMap<Integer, Integer> getCountsTable() {
		return countsTable;
	}
}

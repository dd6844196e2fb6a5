package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply to {@link GetTracelogMessage}: the statements traced so far, oldest first.
 */
public class BacktraceLogMessage extends DebugMessage {

	/**
	 * One traced statement. program, firstStatement and number come from the server;
	 * linenumber and text are filled in by the client from the listing.
	 */
	public static class TraceLogRecord {
		public String program;
		public int firstStatement;
		/** sub-number within the statement, shown as statement.number from 2 on */
		public int number;
		public int linenumber;
		public String text;
	}

	protected TraceLogRecord[] logRecords = new TraceLogRecord[0];

	public BacktraceLogMessage() {
		messageID = MessageIDs.REP_BACKTRACE_LOG;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// Only program, firstStatement and number go on the wire; linenumber and text stay at
		// their defaults until the client fills them from the listing.
		out.writeInt(logRecords.length);
		for (TraceLogRecord record : logRecords) {
			writeString(out, record.program);
			out.writeInt(record.firstStatement);
			out.writeInt(record.number);
		}
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		// The record count comes first. A count of 0 gives an empty array, so logRecords is never
		// null after a read.
		logRecords = new TraceLogRecord[in.readInt()];
		for (int ix = 0; ix < logRecords.length; ix++) {
			TraceLogRecord record = new TraceLogRecord();
			record.program = readString(in);
			record.firstStatement = in.readInt();
			record.number = in.readInt();
			logRecords[ix] = record;
		}
	}

	public TraceLogRecord[] getLogRecords() {
		return logRecords;
	}
}

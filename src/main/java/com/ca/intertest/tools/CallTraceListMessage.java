package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply to {@link CallTraceMessage}: one record per program in the call chain, the current one
 * last.
 */
public class CallTraceListMessage extends DebugMessage {

	/**
	 * One program of the call chain. Program, offset, language and type come from the server;
	 * statement, line number and text are filled in by the client from the listing.
	 */
	public static class CallLogRecord {
		protected String program;
		/** offset of the call in the program */
		protected byte[] offset;
		protected String lang;
		protected String type;
		/**
		 * These three are not sent; the client fills them in from the listing after the read.
		 */
		private int statement;
		private int linenumber;
		private String text;

		public String getProgram() {
			return program;
		}

		public byte[] getOffset() {
			return offset;
		}

		public String getLang() {
			return lang;
		}

		public String getType() {
			return type;
		}

		public int getStatement() {
			return statement;
		}

		public void setStatement(int statement) {
			this.statement = statement;
		}

		public int getLinenumber() {
			return linenumber;
		}

		public void setLinenumber(int linenumber) {
			this.linenumber = linenumber;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	protected CallLogRecord[] logRecords = new CallLogRecord[0];

	public CallTraceListMessage() {
		messageID = MessageIDs.REP_CALL_TRACE_LIST;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// Only program, offset, lang and type go on the wire, in this order, matching readFields.
		out.writeInt(logRecords.length);
		for (CallLogRecord record : logRecords) {
			writeString(out, record.program);
			writeBytes(out, record.offset);
			writeString(out, record.lang);
			writeString(out, record.type);
		}
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		// The count comes first. A count of 0 gives an empty array, so logRecords is never null
		// after a read.
		logRecords = new CallLogRecord[in.readInt()];
		for (int ix = 0; ix < logRecords.length; ix++) {
			CallLogRecord record = new CallLogRecord();
			record.program = readString(in);
			record.offset = readBytes(in);
			record.lang = readString(in);
			record.type = readString(in);
			logRecords[ix] = record;
		}
	}

	public CallLogRecord[] getLogRecords() {
		return logRecords;
	}
}

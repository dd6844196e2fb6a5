package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sent with a break: a variable (or expression) the program keeps in view, with the statement
 * it belongs to, its address and ALET (for an Assembler expression, the length to show).
 */
public class AutoKeepMessage extends DebugMessage {

	protected String varName;
	protected int statement;
	protected MFAddress address;
	/**
	 * Written and read as 8 bytes.
	 */
	protected long alet;

	public AutoKeepMessage() {
		messageID = MessageIDs.REP_AUTO_KEEP;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		writeString(out, varName);
		out.writeInt(statement);
		MessageFields.writeAddress(out, address);
		out.writeLong(alet);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		varName = readString(in);
		statement = in.readInt();
		address = MessageFields.readAddress(in);
		alet = in.readLong();
	}

	public String getVarName() {
		return varName;
	}

	public int getStatement() {
		return statement;
	}

	public MFAddress getAddress() {
		return address;
	}

	public long getAlet() {
		return alet;
	}
}

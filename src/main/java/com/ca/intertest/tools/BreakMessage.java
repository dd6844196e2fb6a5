package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The program stopped (reply ID 1). Sub 1 and 4 = program entry, 6 = STOP RUN. The type
 * says why (2 and 3 = a breakpoint, given by its ID; 4 = program entry); the listing is
 * found by the load module's date, time and data set name. The session token is sent back
 * in an ATTNMessage.
 */
public class BreakMessage extends DebugMessage {

	/** Names of the break types, by type. */
	public static final String[] names = {
		"", //$NON-NLS-1$
		"Initial breakpoint", //$NON-NLS-1$
		"Unconditional breakpoint", //$NON-NLS-1$
		"Conditional breakpoint", //$NON-NLS-1$
		"Program entry" //$NON-NLS-1$
	};

	protected int sessionID;
	protected int type;
	protected long breakpointID;
	protected int statement;
	protected int date;
	protected int time;
	protected String DSName;
	protected String longText;
	protected String text;
	protected byte[] sToken;

	public BreakMessage() {
		messageID = MessageIDs.REP_BREAK;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// Wire order. readFields mirrors it field for field, with breakpointID as 8 bytes and the
		// session token last.
		out.writeInt(sessionID);
		out.writeInt(type);
		out.writeLong(breakpointID);
		out.writeInt(statement);
		out.writeInt(date);
		out.writeInt(time);
		writeString(out, DSName);
		writeString(out, longText);
		writeString(out, text);
		writeBytes(out, sToken);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		sessionID = in.readInt();
		type = in.readInt();
		breakpointID = in.readLong();
		statement = in.readInt();
		date = in.readInt();
		time = in.readInt();
		DSName = readString(in);
		longText = readString(in);
		text = readString(in);
		sToken = readBytes(in);
	}

	/**
	 * Returned boxed, but the field is an int, so the result is never null.
	 */
	public Integer getSessionID() {
		return Integer.valueOf(sessionID);
	}

	public int getType() {
		return type;
	}

	public long getBreakpointID() {
		return breakpointID;
	}

	public int getStatement() {
		return statement;
	}

	public int getDate() {
		return date;
	}

	public int getTime() {
		return time;
	}

	public String getDSName() {
		return DSName;
	}

	public String getLongText() {
		return longText;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public byte[] getSToken() {
		return sToken;
	}
}

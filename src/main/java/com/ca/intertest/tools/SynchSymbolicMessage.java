package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Names the symbolic file to use for a program (the program name is in the header). The
 * submessage tells what is asked: 1 use the chosen protsym, 2 or 3 none was chosen, 4 check for
 * symbolics, 5 ask for the protsym data set. The server answers 4 and 5 with a
 * {@link SynchronizeMessage}.
 */
public class SynchSymbolicMessage extends DebugMessage {

	protected String DDName;
	protected String DSN;
	protected int date;
	protected int time;
	/** 1-based index of the chosen protsym in the SynchronizeMessage */
	protected int selection;

	public SynchSymbolicMessage() {
		messageID = MessageIDs.REQ_SYNCH_SYMBOLIC;
	}

	/**
	 * The fields are written in the order readFields reads them: two strings, then date, time and
	 * selection as 4-byte ints.
	 */
	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		writeString(out, DDName);
		writeString(out, DSN);
		out.writeInt(date);
		out.writeInt(time);
		out.writeInt(selection);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		DDName = readString(in);
		DSN = readString(in);
		date = in.readInt();
		time = in.readInt();
		selection = in.readInt();
	}

	public String getDDName() {
		return DDName;
	}

	public void setDDName(String DDName) {
		this.DDName = DDName;
	}

	public String getDSN() {
		return DSN;
	}

	public void setDSN(String DSN) {
		this.DSN = DSN;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}
}

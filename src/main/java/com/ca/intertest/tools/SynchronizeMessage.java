package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The server asks to synchronize the symbolic file of a program (the program name is in the
 * header): it gives the session, the date and time of the program and the symbolic files
 * (protsyms) that hold it. The client answers with a {@link SynchSymbolicMessage}.
 */
public class SynchronizeMessage extends DebugMessage {

	/**
	 * One symbolic file that holds the program. exact is true when its date and time match the
	 * program's; message is the server's comment on the entry, for example "MATCH".
	 */
	public static class SynchProtsym {
		protected String DDName;
		protected String DSN;
		protected int date;
		protected int time;
		protected boolean exact;
		protected String message;

		public String getDDName() {
			return DDName;
		}

		public String getDSN() {
			return DSN;
		}

		public int getDate() {
			return date;
		}

		public int getTime() {
			return time;
		}

		public boolean isExact() {
			return exact;
		}

		public String getMessage() {
			return message;
		}
	}

	protected Integer sessionID;
	protected int date;
	protected int time;
	protected ArrayList<SynchProtsym> protsyms = new ArrayList<SynchProtsym>();

	public SynchronizeMessage() {
		messageID = MessageIDs.REP_SYNCHRONIZE;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// A presence flag comes before the optional session ID. A null sessionID is sent as the
		// flag alone, and readFields reads it back as null, not 0.
		out.writeBoolean(sessionID != null);
		if (sessionID != null)
			out.writeInt(sessionID);
		out.writeInt(date);
		out.writeInt(time);
		// The count goes first so readFields can size the list. Each entry then has its six fields
		// in the order readFields reads them.
		out.writeInt(protsyms.size());
		for (SynchProtsym protsym : protsyms) {
			writeString(out, protsym.DDName);
			writeString(out, protsym.DSN);
			out.writeInt(protsym.date);
			out.writeInt(protsym.time);
			out.writeBoolean(protsym.exact);
			writeString(out, protsym.message);
		}
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		sessionID = in.readBoolean() ? Integer.valueOf(in.readInt()) : null;
		date = in.readInt();
		time = in.readInt();
		int count = in.readInt();
		// Replaces the list, so reading a message twice keeps only the last entries. A negative
		// count makes the ArrayList constructor throw IllegalArgumentException.
		protsyms = new ArrayList<SynchProtsym>(count);
		for (int ix = 0; ix < count; ix++) {
			SynchProtsym protsym = new SynchProtsym();
			protsym.DDName = readString(in);
			protsym.DSN = readString(in);
			protsym.date = in.readInt();
			protsym.time = in.readInt();
			protsym.exact = in.readBoolean();
			protsym.message = readString(in);
			protsyms.add(protsym);
		}
	}

	/** @return the UID of the debug session the program runs in */
	public Integer getSessionID() {
		return sessionID;
	}

	/** @return the date (Julian cyyddd) of the program */
	public int getDate() {
		return date;
	}

	/** @return the time (hhmmss) of the program */
	public int getTime() {
		return time;
	}

	/** @return true when the program carries no date, so no protsym can be matched by date */
	public boolean isZeroDate() {
		return date == 0;
	}

	/**
	 * Returns the live list, not a copy, so entries a caller adds or removes are written by
	 * writeFields.
	 */
	public ArrayList<SynchProtsym> getProtsyms() {
		return protsyms;
	}
}

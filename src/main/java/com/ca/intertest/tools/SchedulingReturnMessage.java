/*
 * Holds the scheduling table as seven parallel string lists, one per column, where index ix of
 * every list is row ix. writeFields takes the row count from jobname and writes each row's seven
 * strings in column order. readFields reads the count, replaces every list with a new one of that
 * capacity and fills them row by row in the same order. The getters return the live lists, so
 * callers see and change the message's own data.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The rows of the scheduling table, in reply to a {@link SchedulingRequestMessage}. The lists
 * are indexed by row. On the wire the rows are an int count followed by charslot, job name,
 * program, one-time ("Y"/"N"), database ("D"/"I"), user id and transaction of each.
 */
public class SchedulingReturnMessage extends DebugMessage {

	/**
	 * All seven lists must have the same length, because writeFields reads index ix of each one
	 * for every ix below jobname.size().
	 */
	protected ArrayList<String> charslot = new ArrayList<String>();
	protected ArrayList<String> jobname = new ArrayList<String>();
	protected ArrayList<String> programs = new ArrayList<String>();
	protected ArrayList<String> onetime = new ArrayList<String>();
	protected ArrayList<String> database = new ArrayList<String>();
	protected ArrayList<String> userId = new ArrayList<String>();
	protected ArrayList<String> transaction = new ArrayList<String>();

	public SchedulingReturnMessage() {
		messageID = MessageIDs.REP_SCHEDULING_RETURN;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// For example, two rows write the count 2 followed by 14 strings.
		out.writeInt(jobname.size());
		for (int ix = 0; ix < jobname.size(); ix++) {
			writeString(out, charslot.get(ix));
			writeString(out, jobname.get(ix));
			writeString(out, programs.get(ix));
			writeString(out, onetime.get(ix));
			writeString(out, database.get(ix));
			writeString(out, userId.get(ix));
			writeString(out, transaction.get(ix));
		}
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		int count = in.readInt();
		// The lists are replaced rather than cleared, so reading into the same message again does
		// not append rows.
		charslot = new ArrayList<String>(count);
		jobname = new ArrayList<String>(count);
		programs = new ArrayList<String>(count);
		onetime = new ArrayList<String>(count);
		database = new ArrayList<String>(count);
		userId = new ArrayList<String>(count);
		transaction = new ArrayList<String>(count);
		for (int ix = 0; ix < count; ix++) {
			charslot.add(readString(in));
			jobname.add(readString(in));
			programs.add(readString(in));
			onetime.add(readString(in));
			database.add(readString(in));
			userId.add(readString(in));
			transaction.add(readString(in));
		}
	}

	/**
	 * The row count is taken from jobname, just as writeFields does.
	 */
	public int getCount() {
		return jobname.size();
	}

	public ArrayList<String> getCharslot() {
		return charslot;
	}

	public ArrayList<String> getJobname() {
		return jobname;
	}

	public ArrayList<String> getPrograms() {
		return programs;
	}

	public ArrayList<String> getOnetime() {
		return onetime;
	}

	public ArrayList<String> getDatabase() {
		return database;
	}

	public ArrayList<String> getUserId() {
		return userId;
	}

	public ArrayList<String> getTransaction() {
		return transaction;
	}
}

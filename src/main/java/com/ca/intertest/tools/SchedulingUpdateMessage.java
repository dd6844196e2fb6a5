/*
 * Sends one edit of a scheduling-table row as a flag byte, seven strings and a closing flag byte,
 * and readFields reads them in that same fixed order. The setters fill the fields before the
 * message is written, and any string left unset stays null.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Changes one row of the scheduling table (the program is in the header): func is the row's
 * edit flag, onetime "Y"/"N", database "D"/"I"; last is a flag byte the client sends as 0.
 */
public class SchedulingUpdateMessage extends DebugMessage {

	/**
	 * Only one byte is sent, so only values from -128 to 127 survive the round trip.
	 */
	protected byte func;
	protected String charslot;
	protected String jobname;
	protected String database;
	protected String onetime;
	protected String userid;
	protected String imsUserId;
	protected String imsTransaction;
	protected byte last;

	public SchedulingUpdateMessage() {
		messageID = MessageIDs.REQ_SCHEDULING_UPDATE;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeByte(func);
		writeString(out, charslot);
		writeString(out, jobname);
		// Here database comes before onetime, while SchedulingReturnMessage rows put onetime
		// first. Each order must match what the other side reads.
		writeString(out, database);
		writeString(out, onetime);
		writeString(out, userid);
		writeString(out, imsUserId);
		writeString(out, imsTransaction);
		// The trailing byte must stay last, because readFields reads it after the seven strings.
		out.writeByte(last);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		// readByte is signed, so a value written as 0x80 or above is read back as a negative
		// number.
		func = in.readByte();
		charslot = readString(in);
		jobname = readString(in);
		database = readString(in);
		onetime = readString(in);
		userid = readString(in);
		imsUserId = readString(in);
		imsTransaction = readString(in);
		last = in.readByte();
	}

	public void setFunc(byte func) {
		this.func = func;
	}

	public void setCharslot(String charslot) {
		this.charslot = charslot;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public void setOnetime(String onetime) {
		this.onetime = onetime;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setImsUserId(String imsUserId) {
		this.imsUserId = imsUserId;
	}

	public void setImsTransaction(String imsTransaction) {
		this.imsTransaction = imsTransaction;
	}

	public void setLast(byte last) {
		this.last = last;
	}
}

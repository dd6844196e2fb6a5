package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Transfers the scheduling table to or from a data set (the submessage tells which); dstype
 * "S" sequential, "P" partitioned with the member.
 */
public class SchedulingTransferMessage extends DebugMessage {

	protected String DSName;
	protected String member;
	protected String dstype;

	public SchedulingTransferMessage() {
		messageID = MessageIDs.REQ_SCHEDULING_TRANSFER;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// All three strings are always written, so member is sent even for a sequential "S" data
		// set. readFields reads them back in this order.
		writeString(out, DSName);
		writeString(out, member);
		writeString(out, dstype);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		DSName = readString(in);
		member = readString(in);
		dstype = readString(in);
	}

	public void setDSName(String DSName) {
		this.DSName = DSName;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public void setDstype(String dstype) {
		this.dstype = dstype;
	}
}

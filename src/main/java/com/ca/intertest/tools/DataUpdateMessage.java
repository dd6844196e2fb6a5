/*
 * Encodes the request body after the common header as the password, then the address, then the
 * data bytes. readFields reads them back in that same order, so the two methods must change
 * together.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Overwrites program storage at an address with the given bytes; the password is the
 * session's memory update password.
 */
public class DataUpdateMessage extends DebugMessage {

	protected String password;
	protected MFAddress address;
	protected byte[] hexdata;

	public DataUpdateMessage() {
		messageID = MessageIDs.REQ_DATA_UPDATE;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		writeString(out, password);
		MessageFields.writeAddress(out, address);
		// hexdata has no default, so if setHexdata is never called the count is written as -1 and
		// read back as null.
		writeBytes(out, hexdata);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		password = readString(in);
		address = MessageFields.readAddress(in);
		hexdata = readBytes(in);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAddress(MFAddress address) {
		this.address = address;
	}

	public void setHexdata(byte[] hexdata) {
		this.hexdata = hexdata;
	}
}

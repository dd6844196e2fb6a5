package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Storage returned for a {@link DataRequestMessage} or a {@link FindRequestMessage}: the
 * address it starts at and its bytes. Submessage 1 marks data to be shown as text.
 */
public class DataReturnMessage extends DebugMessage {

	protected MFAddress address;
	protected byte[] hexdata = new byte[0];

	public DataReturnMessage() {
		messageID = MessageIDs.REP_DATA_RETURN;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		MessageFields.writeAddress(out, address);
		writeBytes(out, hexdata);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		address = MessageFields.readAddress(in);
		hexdata = readBytes(in);
	}

	public MFAddress getAddress() {
		return address;
	}

	public byte[] getHexdata() {
		return hexdata;
	}
}

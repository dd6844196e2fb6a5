package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Searches storage from an address for a value: the submessage is the direction (0 next,
 * 1 previous), the find type 0 hex or 1 characters, the range how many bytes to search. The
 * reply is a {@link DataReturnMessage} of dataLength bytes where the value was found.
 */
public class FindRequestMessage extends DebugMessage {

	protected int dataLength;
	protected MFAddress address;
	protected String findValue;
	protected byte findType;
	protected int findRange;

	public FindRequestMessage() {
		messageID = MessageIDs.REQ_FIND_REQUEST;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// Wire layout is dataLength, address, findValue, findType, findRange; readFields reads the
		// same order, so a change to one must be made to both.
		out.writeInt(dataLength);
		MessageFields.writeAddress(out, address);
		writeString(out, findValue);
		out.writeByte(findType);
		out.writeInt(findRange);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		dataLength = in.readInt();
		address = MessageFields.readAddress(in);
		findValue = readString(in);
		findType = in.readByte();
		findRange = in.readInt();
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public void setAddress(MFAddress address) {
		this.address = address;
	}

	public void setFindValue(String findValue) {
		this.findValue = findValue;
	}

	/**
	 * Takes 0 for a hex value or 1 for characters.
	 */
	public void setFindType(byte findType) {
		this.findType = findType;
	}

	public void setFindRange(int findRange) {
		this.findRange = findRange;
	}
}

package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for dataLength bytes of program storage. The request type is the submessage:
 * 1 by core command (an expression or label of the program), 2 at an address, 3 by variable
 * name at a statement, 4 the channels of the program (core command "CHANNEL"). The reply is a
 * {@link DataReturnMessage} ({@link ChannelReturnMessage}s for type 4) or a status.
 */
public class DataRequestMessage extends DebugMessage {

	protected MFAddress address;
	protected String coreCmd;
	protected int dataLength;
	protected int stmt;
	protected String varName;

	public DataRequestMessage(short requestType) {
		messageID = MessageIDs.REQ_DATA_REQUEST;
		submessageID = requestType;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		MessageFields.writeAddress(out, address);
		writeString(out, coreCmd);
		out.writeInt(dataLength);
		out.writeInt(stmt);
		writeString(out, varName);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		address = MessageFields.readAddress(in);
		coreCmd = readString(in);
		dataLength = in.readInt();
		stmt = in.readInt();
		varName = readString(in);
	}

	public void setAddress(MFAddress address) {
		this.address = address;
	}

	public void setCoreCmd(String coreCmd) {
		this.coreCmd = coreCmd;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public void setStmt(int stmt) {
		this.stmt = stmt;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}
}

package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Names a symbolic (PROTSYM) data set: the file server answers with its members in a
 * {@link ProtsymMessage}; in a batch job request it names a data set the job uses
 * (submessage 0x0001 for the Endevor data set, 0x0101 when Assembler is forced).
 */
public class GDSNMessage extends DebugMessage {

	protected String DSName;

	public GDSNMessage() {
		messageID = MessageIDs.REQ_GDSN;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// The name is the whole body, so readFields reads just this one string.
		writeString(out, DSName);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		DSName = readString(in);
	}

	public void setDSName(String DSName) {
		this.DSName = DSName;
	}
}

/*
 * Reply carrying the region's user-exit list as a single string, its only field, which readFields
 * takes back from the same place writeFields puts it.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply to GUEXIMessage: the user exits of the CICS region.
 */
public class PUEXIMessage extends DebugMessage {

	/**
	 * Null until readFields runs, and still null after it when the sender wrote none.
	 */
	protected String UEXIList;

	public PUEXIMessage() {
		messageID = MessageIDs.REP_PUEXI;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		writeString(out, UEXIList);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		UEXIList = readString(in);
	}

	public String getUEXIList() {
		return UEXIList;
	}
}

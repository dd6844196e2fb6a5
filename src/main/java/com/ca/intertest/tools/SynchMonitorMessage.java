package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Synchronisation reply (ID 37): a monitored component program was entered; gives its
 * symbolic (protsym) file.
 */
public class SynchMonitorMessage extends DebugMessage {

	protected String protsym;

	public SynchMonitorMessage() {
		messageID = MessageIDs.REP_SYNCH_MONITOR;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// The protsym file name is the only field, and readFields reads it back as the whole body.
		writeString(out, protsym);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		protsym = readString(in);
	}

	public String getProtsym() {
		return protsym;
	}
}

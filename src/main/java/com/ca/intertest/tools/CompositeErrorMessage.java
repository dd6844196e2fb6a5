package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CSECT of a {@link GetCompositeMessage} that cannot be monitored; the submessage gives the
 * reason.
 */
public class CompositeErrorMessage extends DebugMessage {

	/**
	 * A null CSECT goes on the wire as length -1 and is read back as null.
	 */
	protected String CSECT;

	public CompositeErrorMessage() {
		messageID = MessageIDs.REP_COMPOSITE_ERROR;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// The CSECT is the only field after the header.
		writeString(out, CSECT);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		CSECT = readString(in);
	}

	public String getCSECT() {
		return CSECT;
	}
}

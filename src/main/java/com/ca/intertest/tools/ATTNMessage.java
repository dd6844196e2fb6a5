package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Interrupts a running batch job; carries the session token of its last BreakMessage.
 */
public class ATTNMessage extends DebugMessage {

	protected byte[] sToken;

	public ATTNMessage(byte[] sToken) {
		messageID = MessageIDs.REQ_ATTN;
		this.sToken = sToken;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// readFields must read back exactly what writeFields writes, in the same order; here that
		// is the token alone.
		writeBytes(out, sToken);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		sToken = readBytes(in);
	}
}

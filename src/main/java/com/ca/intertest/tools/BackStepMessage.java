/*
 * Request whose only payload is the step count, sent as one four-byte big-endian int through
 * DataOutputStream and read back the same way by DataInputStream.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Moves through the statement trace: sub 4 back, sub 8 forward, by count statements.
 */
public class BackStepMessage extends DebugMessage {

	protected int count;

	public BackStepMessage() {
		messageID = MessageIDs.REQ_BACK_STEP;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(count);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		count = in.readInt();
	}

	public int getCount() {
		return count;
	}

	/**
	 * Nothing checks the count, and it stays 0 until set, so set it before the message is written.
	 */
	public void setCount(int count) {
		this.count = count;
	}
}

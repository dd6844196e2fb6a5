package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sets where a following step stops: after (true) or before the statement.
 */
public class StepSetMessage extends DebugMessage {

	protected boolean after;

	public StepSetMessage() {
		messageID = MessageIDs.REQ_STEP_SET;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// DataOutputStream writes one byte, 1 for after and 0 for before. readBoolean treats any
		// nonzero byte as true.
		out.writeBoolean(after);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		after = in.readBoolean();
	}

	public void setAfter(boolean after) {
		this.after = after;
	}
}

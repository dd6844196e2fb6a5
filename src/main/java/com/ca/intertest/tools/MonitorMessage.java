/*
 * Request carrying one on/off monitoring flag under the monitor request ID; its only payload is
 * that boolean, which readFields takes back from the same place writeFields puts it.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Switches monitoring of a program (or terminal/transaction) on or off (ID 18).
 */
public class MonitorMessage extends DebugMessage {

	/**
	 * Starts false, so a message sent without setEnabled asks for monitoring off.
	 */
	protected boolean enabled;

	public MonitorMessage() {
		messageID = MessageIDs.REQ_MONITOR;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeBoolean(enabled);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		enabled = in.readBoolean();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}

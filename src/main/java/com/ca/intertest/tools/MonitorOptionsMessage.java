package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CICS monitor option (the sub-message is the option number, 1 and up; -1 for none) with
 * its two parameters, switched on or off.
 */
public class MonitorOptionsMessage extends DebugMessage {

	protected boolean enabled;
	protected String parameter1;
	protected String parameter2;

	public MonitorOptionsMessage(boolean enabled) {
		messageID = MessageIDs.REQ_MONITOR_OPTIONS;
		this.enabled = enabled;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeBoolean(enabled);
		writeString(out, parameter1);
		writeString(out, parameter2);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		// Overwrites the value given to the constructor.
		enabled = in.readBoolean();
		parameter1 = readString(in);
		parameter2 = readString(in);
	}

	public void setSubmessageID(int option) throws ITException {
		// The cast keeps only the low 16 bits, so an option above 32767 wraps: 65537 becomes 1.
		setSubmessageID((short) option);
	}

	/** @return true if an option number is set */
	public boolean hasOID() {
		// 0 and every negative value, such as -1, mean no option.
		return submessageID > 0;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setParameter1(String parameter1) {
		this.parameter1 = parameter1;
	}

	public void setParameter2(String parameter2) {
		this.parameter2 = parameter2;
	}
}

package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply to INQSYSMessage (ID 48): the system version and register/floating-point support.
 */
public class INQSYSResponseMessage extends DebugMessage {

	protected String systemVersion;
	protected boolean aFloat;
	protected boolean wideRegs;

	public INQSYSResponseMessage() {
		messageID = MessageIDs.REP_INQSYS_RESPONSE;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// Version string, then the two flags at one byte each; readFields must keep the same
		// order.
		writeString(out, systemVersion);
		out.writeBoolean(aFloat);
		out.writeBoolean(wideRegs);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		systemVersion = readString(in);
		aFloat = in.readBoolean();
		wideRegs = in.readBoolean();
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	/** @return true if the additional floating-point registers are available */
	public boolean isAFloat() {
		return aFloat;
	}

	/** @return true if the registers are 64 bits wide */
	public boolean isWideRegs() {
		return wideRegs;
	}
}

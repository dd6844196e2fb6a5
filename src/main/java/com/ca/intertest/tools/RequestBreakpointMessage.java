/*
 * Sends a request breakpoint as the base breakpoint fields, then an int type, then a
 * count-prefixed list of short command codes, and reads them back in the same order. The static
 * writeShorts and readShorts pair is shared with SynchRequestBreakpointMessage, so changing its
 * layout changes both messages.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Request breakpoint (ID 4): stops at the commands whose codes are given. The type bits are
 * 0x20 TRANID, 0x40 TERMID, 8 batch.
 */
public class RequestBreakpointMessage extends BreakpointMessage {

	protected int rbp_type;
	/**
	 * Starts empty, so a message with no codes set writes a count of 0.
	 */
	protected short[] rbp_codes = new short[0];

	public RequestBreakpointMessage() {
		messageID = MessageIDs.REQ_REQUEST_BREAKPOINT;
	}

	/**
	 * this() runs first so the message ID is set before the breakpoint ID.
	 */
	public RequestBreakpointMessage(long breakpointID) {
		this();
		this.breakpointID = breakpointID;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// The base fields go first and readFields reads them first; changing the order on one side
		// only would shift every field after them.
		super.writeFields(out);
		out.writeInt(rbp_type);
		writeShorts(out, rbp_codes);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		super.readFields(in);
		rbp_type = in.readInt();
		rbp_codes = readShorts(in);
	}

	/**
	 * For example, {1, 0x20} is written as the count 00000002 and then 0001 0020, which is 8 bytes
	 * in all.
	 */
	static void writeShorts(DataOutputStream out, short[] values) throws IOException {
		out.writeInt(values.length);
		for (short value : values) {
			out.writeShort(value);
		}
	}

	static short[] readShorts(DataInputStream in) throws IOException {
		short[] values = new short[in.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readShort();
		}
		return values;
	}

	/** The same breakpoint (see BreakpointMessage.equals) for the same commands. */
	@Override
	public boolean equals(Object object) {
		// Arrays.equals compares the codes in order, so {1, 2} and {2, 1} are not equal.
		return super.equals(object) && object instanceof RequestBreakpointMessage
				&& rbp_type == ((RequestBreakpointMessage) object).rbp_type
				&& Arrays.equals(rbp_codes, ((RequestBreakpointMessage) object).rbp_codes);
	}

	public void setRbp_type(int rbp_type) {
		this.rbp_type = rbp_type;
	}

	public void setRbp_codes(short[] rbp_codes) {
		// Keeps the caller's array itself, so later changes to that array show up in the message.
		this.rbp_codes = rbp_codes;
	}
}

package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Synchronisation reply (ID 36): the request breakpoint codes set on the server for the
 * program ("" for the session). Each code may combine several of the BATCH_FLAG_BITS.
 */
public class SynchRequestBreakpointMessage extends DebugMessage {

	/**
	 * One bit per entry, bit 0 to bit 15. The cast keeps 0x8000 a short, where its value is
	 * -32768.
	 */
	public static final short[] BATCH_FLAG_BITS = {
		0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080,
		0x0100, 0x0200, 0x0400, 0x0800, 0x1000, 0x2000, 0x4000, (short) 0x8000 };

	/**
	 * Starts as an empty array, so getRbp_codes gives an empty array, not null, before a read.
	 * readFields replaces the array and does not add to it.
	 */
	protected short[] rbp_codes = new short[0];

	public SynchRequestBreakpointMessage() {
		messageID = MessageIDs.REP_SYNCH_REQUEST_BREAKPOINT;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		RequestBreakpointMessage.writeShorts(out, rbp_codes);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		rbp_codes = RequestBreakpointMessage.readShorts(in);
	}

	public short[] getRbp_codes() {
		return rbp_codes;
	}
}

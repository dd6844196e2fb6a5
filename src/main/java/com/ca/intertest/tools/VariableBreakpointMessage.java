/*
 * Carries a watch-breakpoint request: the parent's breakpoint fields plus a description of the
 * watched variable, sent and received as one binary record. writeFields and readFields handle the
 * same fields in the same order, each after the parent's fields. The setters accept any Object, so
 * values can arrive as text or as numbers.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * Watch breakpoint request (ID 3; ID 35 in a synchronisation): stops when the variable
 * changes.
 */
public class VariableBreakpointMessage extends BreakpointMessage implements IVariableBreakpointMessage {

	protected String leftVar;
	protected int leftValueLen;
	protected byte leftType;
	protected int leftOffset;
	protected int leftLenOvrd;
	protected boolean dropMonitor;

	public VariableBreakpointMessage() {
		messageID = MessageIDs.REQ_VARIABLE_BREAKPOINT;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// The parent's fields go first on the wire, and readFields reads them first too. The two
		// orders must stay identical, or every later field is read from the wrong bytes.
		super.writeFields(out);
		writeString(out, leftVar);
		out.writeInt(leftValueLen);
		out.writeByte(leftType);
		out.writeInt(leftOffset);
		out.writeInt(leftLenOvrd);
		out.writeBoolean(dropMonitor);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		super.readFields(in);
		leftVar = readString(in);
		leftValueLen = in.readInt();
		leftType = in.readByte();
		leftOffset = in.readInt();
		leftLenOvrd = in.readInt();
		dropMonitor = in.readBoolean();
	}

	/** The same breakpoint (see BreakpointMessage.equals) watching the same data. */
	@Override
	public boolean equals(Object object) {
		// The parent's comparison runs first. The instanceof check then guards the cast below.
		if (!super.equals(object) || !(object instanceof VariableBreakpointMessage)) {
			return false;
		}
		VariableBreakpointMessage other = (VariableBreakpointMessage) object;
		return Objects.equals(leftVar, other.leftVar) && leftValueLen == other.leftValueLen
				&& leftType == other.leftType && leftOffset == other.leftOffset && leftLenOvrd == other.leftLenOvrd
				&& dropMonitor == other.dropMonitor;
	}

	public String getLeftVar() {
		return leftVar;
	}

	public void setLeftVar(Object value) {
		// A null value stays null; any other value is stored as its toString text.
		leftVar = (value == null) ? null : value.toString();
	}

	public int getLeftValueLen() {
		return leftValueLen;
	}

	public void setLeftValueLen(Object value) {
		leftValueLen = toInt(value);
	}

	public byte getLeftType() {
		return leftType;
	}

	public void setLeftType(Object value) {
		// The int is narrowed to its low 8 bits, so 300 is stored as 44.
		leftType = (byte) toInt(value);
	}

	public int getLeftOffset() {
		return leftOffset;
	}

	public void setLeftOffset(Object value) {
		leftOffset = toInt(value);
	}

	public int getLeftLenOvrd() {
		return leftLenOvrd;
	}

	public void setLeftLenOvrd(Object value) {
		leftLenOvrd = toInt(value);
	}

	public boolean getDropMonitor() {
		return dropMonitor;
	}

	public void setDropMonitor(Object value) {
		dropMonitor = toBoolean(value);
	}
}

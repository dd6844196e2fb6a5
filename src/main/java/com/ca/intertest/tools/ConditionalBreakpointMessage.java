/*
 * Holds a conditional breakpoint: the common fields of BreakpointMessage followed by the
 * condition, made of a left operand, a one-byte operator and a right operand. Each operand is
 * given by a variable name, a value length, a type byte, an offset and a length override, and
 * dropMonitor is a final flag. The numeric and flag setters take marker attribute values and
 * convert them with the inherited toInt and toBoolean, so null or blank gives 0 or false.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * Conditional breakpoint request (ID 2; ID 34 in a synchronisation): stops when
 * "left operator right" holds.
 */
public class ConditionalBreakpointMessage extends BreakpointMessage implements IConditionalBreakpointMessage {

	protected String leftVar;
	protected int leftValueLen;
	protected byte leftType;
	protected int leftOffset;
	protected int leftLenOvrd;
	protected byte operator;
	protected String rightVar;
	protected int rightValuelen;
	protected byte rightType;
	protected int rightOffset;
	protected int rightLenOvrd;
	protected boolean dropMonitor;

	public ConditionalBreakpointMessage() {
		messageID = MessageIDs.REQ_CONDITIONAL_BREAKPOINT;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// The common fields go first here and are read first in readFields. A new field must take
		// the same place in both methods, or every field after it is read shifted.
		super.writeFields(out);
		writeString(out, leftVar);
		out.writeInt(leftValueLen);
		out.writeByte(leftType);
		out.writeInt(leftOffset);
		out.writeInt(leftLenOvrd);
		out.writeByte(operator);
		writeString(out, rightVar);
		out.writeInt(rightValuelen);
		out.writeByte(rightType);
		out.writeInt(rightOffset);
		out.writeInt(rightLenOvrd);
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
		operator = in.readByte();
		rightVar = readString(in);
		rightValuelen = in.readInt();
		rightType = in.readByte();
		rightOffset = in.readInt();
		rightLenOvrd = in.readInt();
		dropMonitor = in.readBoolean();
	}

	/** The same breakpoint (see BreakpointMessage.equals) with the same condition. */
	@Override
	public boolean equals(Object object) {
		// super.equals accepts any BreakpointMessage of the same kind, so the instanceof check
		// guards the cast below. The inherited hashCode still fits, as it hashes only fields that
		// super.equals compares.
		if (!super.equals(object) || !(object instanceof ConditionalBreakpointMessage)) {
			return false;
		}
		ConditionalBreakpointMessage other = (ConditionalBreakpointMessage) object;
		return Objects.equals(leftVar, other.leftVar) && leftValueLen == other.leftValueLen
				&& leftType == other.leftType && leftOffset == other.leftOffset && leftLenOvrd == other.leftLenOvrd
				&& operator == other.operator && Objects.equals(rightVar, other.rightVar)
				&& rightValuelen == other.rightValuelen && rightType == other.rightType
				&& rightOffset == other.rightOffset && rightLenOvrd == other.rightLenOvrd
				&& dropMonitor == other.dropMonitor;
	}

	public String getLeftVar() {
		return leftVar;
	}

	public void setLeftVar(Object value) {
		// Values that are not Strings become their toString text, so the Integer 5 gives "5"; null
		// stays null.
		leftVar = (value == null) ? null : value.toString();
	}

	public int getLeftValueLen() {
		return leftValueLen;
	}

	public void setLeftValueLen(Object value) {
		// Text such as " 12 " is trimmed and parsed. Text that is not a number throws
		// NumberFormatException from Long.parseLong.
		leftValueLen = toInt(value);
	}

	public byte getLeftType() {
		return leftType;
	}

	public void setLeftType(Object value) {
		// The cast keeps the low byte only: 300 gives 44, 200 gives -56.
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

	public byte getOperator() {
		return operator;
	}

	public void setOperator(Object value) {
		operator = (byte) toInt(value);
	}

	public String getRightVar() {
		return rightVar;
	}

	public void setRightVar(Object value) {
		rightVar = (value == null) ? null : value.toString();
	}

	public int getRightValuelen() {
		return rightValuelen;
	}

	public void setRightValuelen(Object value) {
		rightValuelen = toInt(value);
	}

	public byte getRightType() {
		return rightType;
	}

	public void setRightType(Object value) {
		rightType = (byte) toInt(value);
	}

	public int getRightOffset() {
		return rightOffset;
	}

	public void setRightOffset(Object value) {
		rightOffset = toInt(value);
	}

	public int getRightLenOvrd() {
		return rightLenOvrd;
	}

	public void setRightLenOvrd(Object value) {
		rightLenOvrd = toInt(value);
	}

	public boolean getDropMonitor() {
		return dropMonitor;
	}

	public void setDropMonitor(Object value) {
		// A Number counts as true when it is not 0. Text counts as true only when it reads "true",
		// in any letter case.
		dropMonitor = toBoolean(value);
	}
}

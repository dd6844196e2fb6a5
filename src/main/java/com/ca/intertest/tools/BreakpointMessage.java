package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * Common part of the breakpoint requests. The Object setters take marker attribute values
 * (Number, String, Boolean or null).
 */
public abstract class BreakpointMessage extends DebugMessage implements IBreakpointMessage {

	protected long breakpointID;
	protected boolean enabled;
	protected int statement;
	protected boolean stopAfter;
	protected int skipcount;
	protected boolean isCICS;

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeLong(breakpointID);
		out.writeBoolean(enabled);
		out.writeInt(statement);
		out.writeBoolean(stopAfter);
		out.writeInt(skipcount);
		out.writeBoolean(isCICS);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		breakpointID = in.readLong();
		enabled = in.readBoolean();
		statement = in.readInt();
		stopAfter = in.readBoolean();
		skipcount = in.readInt();
		isCICS = in.readBoolean();
	}

	/**
	 * The same breakpoint: the same kind (a request, IDs 1-5, and the server's report of it in a
	 * synchronisation, IDs 33-35, are one kind), program (without the blanks it is padded with),
	 * sub-type, statement and settings. The ID the server gave it and whether it is enabled are not
	 * compared: the callers look for a breakpoint already there to keep or take over its ID.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof BreakpointMessage)) {
			return false;
		}
		BreakpointMessage other = (BreakpointMessage) object;
		// messageID % 32 puts a request and the server's synchronisation report into one kind, for
		// example 33 % 32 = 1 matches request ID 1. The ID, enabled and the setting fields are
		// left out as described above.
		return messageID % 32 == other.messageID % 32 && submessageID == other.submessageID
				&& Objects.equals(getShortProgram(), other.getShortProgram()) && statement == other.statement
				&& stopAfter == other.stopAfter && skipcount == other.skipcount && isCICS == other.isCICS;
	}

	@Override
	public int hashCode() {
		// Hashes a subset of the fields that equals compares, so equal messages always hash alike.
		return Objects.hash(messageID % 32, submessageID, getShortProgram(), statement);
	}

	/** @return the number, 0 for null */
	protected static long toLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		// A Number gives longValue, truncating any fraction. null or a blank string gives 0, and
		// any other text must parse as a long, or NumberFormatException is thrown (a Boolean
		// included).
		return (value == null || value.toString().trim().isEmpty()) ? 0 : Long.parseLong(value.toString().trim());
	}

	protected static int toInt(Object value) {
		// The cast keeps the low 32 bits, for example 4294967297 becomes 1.
		return (int) toLong(value);
	}

	/** @return the flag, false for null */
	protected static boolean toBoolean(Object value) {
		if (value instanceof Number) {
			// Any non-zero number is true, for example 2. Text is true only for "true" in any
			// case, and anything else is false without an exception.
			return ((Number) value).intValue() != 0;
		}
		return value != null && Boolean.parseBoolean(value.toString().trim());
	}

	/**
	 * @throws ITException if the value is no sub-message number
	 */
	public void setSubmessageID(Object value) throws ITException {
		try {
			// The cast keeps the low 16 bits, for example 65537 becomes 1. Only a parse failure
			// becomes an ITException.
			setSubmessageID((short) toLong(value));
		} catch (NumberFormatException e) {
			throw new ITException(String.format("Bad sub type %s", value)); //$NON-NLS-1$
		}
	}

	public long getBreakpointID() {
		return breakpointID;
	}

	public void setBreakpointID(long breakpointID) {
		this.breakpointID = breakpointID;
	}

	public void setBreakpointID(Object value) {
		breakpointID = toLong(value);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setEnabled(Object value) {
		enabled = toBoolean(value);
	}

	public int getStatement() {
		return statement;
	}

	public void setStatement(Object value) {
		statement = toInt(value);
	}

	public void setProgram(Object value) {
		// null stays null; any other value is passed on as its toString.
		setProgram(value == null ? null : value.toString());
	}

	public boolean getStopAfter() {
		return stopAfter;
	}

	public void setStopAfter(boolean stopAfter) {
		this.stopAfter = stopAfter;
	}

	public void setStopAfter(Object value) {
		stopAfter = toBoolean(value);
	}

	public void setSkipcount(Object value) {
		skipcount = toInt(value);
	}

	public boolean isCICS() {
		return isCICS;
	}

	public void setIsCICS(Object value) {
		isCICS = toBoolean(value);
	}
}

package com.ca.intertest.tools;

/**
 * A breakpoint request (IDs 1-5) or a breakpoint the server reports in a synchronisation
 * (IDs 33-35).
 */
public interface IBreakpointMessage {

	short getMessageID();

	short getSubmessageID();

	String getProgram();

	long getBreakpointID();

	/**
	 * The only setter here; every other property is read-only through this interface.
	 */
	void setBreakpointID(long breakpointID);

	int getStatement();

	boolean getStopAfter();

	boolean isCICS();

	boolean isEnabled();
}

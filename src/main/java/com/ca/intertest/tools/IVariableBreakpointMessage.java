package com.ca.intertest.tools;

/**
 * Watch breakpoint on a variable (the left-hand operand). The setters take marker attribute
 * values.
 */
public interface IVariableBreakpointMessage extends IBreakpointMessage {

	String getLeftVar();

	int getLeftValueLen();

	byte getLeftType();

	int getLeftOffset();

	int getLeftLenOvrd();

	boolean getDropMonitor();

	/**
	 * Same left-operand members as the conditional breakpoint, with Object setters for raw marker
	 * values.
	 */
	void setLeftVar(Object value);

	void setLeftValueLen(Object value);

	void setLeftType(Object value);

	void setLeftOffset(Object value);

	void setLeftLenOvrd(Object value);

	void setDropMonitor(Object value);
}

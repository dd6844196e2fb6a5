/*
 * Adds to the breakpoint interface the two operands of a comparison and the operator between them;
 * each operand has the same five values (variable, value length, type, offset, length override),
 * read through typed getters and set from untyped values.
 */
package com.ca.intertest.tools;

/**
 * Conditional breakpoint: left operand, operator, right operand. The setters take marker
 * attribute values.
 */
public interface IConditionalBreakpointMessage extends IBreakpointMessage {

	/**
	 * Of all the setters, only this one declares ITException, so callers must handle a submessage
	 * value it rejects.
	 */
	void setSubmessageID(Object value) throws ITException;

	String getLeftVar();

	int getLeftValueLen();

	byte getLeftType();

	int getLeftOffset();

	int getLeftLenOvrd();

	byte getOperator();

	String getRightVar();

	int getRightValuelen();

	byte getRightType();

	int getRightOffset();

	int getRightLenOvrd();

	boolean getDropMonitor();

	void setLeftVar(Object value);

	void setLeftValueLen(Object value);

	void setLeftType(Object value);

	void setLeftOffset(Object value);

	void setLeftLenOvrd(Object value);

	void setOperator(Object value);

	void setRightVar(Object value);

	void setRightValuelen(Object value);

	void setRightType(Object value);

	void setRightOffset(Object value);

	void setRightLenOvrd(Object value);

	void setDropMonitor(Object value);
}

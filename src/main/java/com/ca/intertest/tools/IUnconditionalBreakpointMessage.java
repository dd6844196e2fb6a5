package com.ca.intertest.tools;

/**
 * Unconditional breakpoint: sub 1 every line, 2 at a statement, 3 at a paragraph.
 */
public interface IUnconditionalBreakpointMessage extends IBreakpointMessage {

	/**
	 * The paragraph name, for submessage 3.
	 */
	String getParagraph();
}

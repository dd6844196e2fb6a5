package com.ca.intertest.tools;

/**
 * A status reply: a level, the sequence number of the request it answers and lines of text.
 */
public interface IStatusMessage {

	short getStatus();

	int getRequestseqno();

	int getSequencenumber();

	/**
	 * The separate lines that getMessage() joins with line feeds.
	 */
	String[] getMessages();

	/** @return the text lines joined by line feeds */
	String getMessage();

	/** @return line index (0-based) of the text, or "" */
	String getMessage(int index);
}

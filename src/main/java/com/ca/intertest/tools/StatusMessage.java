package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Status reply (ID 18): a level (0 = fine, up to 4 = warning, above = error), the sequence
 * number of the request it answers (0 when it answers none) and lines of text.
 * The client builds some itself: 63 for an ITException, 64 for any other exception.
 */
public class StatusMessage extends DebugMessage implements IStatusMessage {

	protected short status;
	protected int requestseqno;
	protected String[] messages = new String[0];

	public StatusMessage() {
		messageID = MessageIDs.REP_STATUS;
	}

	/**
	 * This decodes the status from the buffer, and passes on any Exception from extractMessage.
	 */
	public StatusMessage(ByteBuffer buffer) throws Exception {
		this();
		extractMessage(buffer);
	}

	public StatusMessage(short status, String message) {
		this();
		this.status = status;
		setMessage(message);
	}

	public StatusMessage(Throwable e) {
		// The throwable supplies only the level and the text. requestseqno stays 0, so this status
		// answers no request.
		this((short) (e instanceof ITException ? 63 : 64), HexUtil.getErrorText(e));
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeShort(status);
		out.writeInt(requestseqno);
		writeStrings(out, messages);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		status = in.readShort();
		requestseqno = in.readInt();
		messages = readStrings(in);
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public int getRequestseqno() {
		return requestseqno;
	}

	public void setRequestseqno(int requestseqno) {
		this.requestseqno = requestseqno;
	}

	public String[] getMessages() {
		return messages;
	}

	public void setMessages(String[] messages) {
		this.messages = messages;
	}

	/** Sets a single line of text. */
	public void setMessage(String message) {
		// This replaces all lines with one. A null message leaves a one-element array holding
		// null, which getMessage(int) returns as "".
		messages = new String[] {message};
	}

	public String getMessage() {
		return getMessage(true);
	}

	/**
	 * @param all true for all lines joined by line feeds, false for the first line only
	 */
	public String getMessage(boolean all) {
		if (messages == null || messages.length == 0) {
			return ""; //$NON-NLS-1$
		}
		// Lines are joined with System.lineSeparator(), which is "\r\n" on Windows. A null line
		// appears as the text "null".
		return all ? String.join(System.lineSeparator(), messages) : getMessage(0);
	}

	public String getMessage(int index) {
		// A null array, an out-of-range index or a null line all give "", so this never returns
		// null.
		return (messages == null || index < 0 || index >= messages.length || messages[index] == null)
				? "" : messages[index]; //$NON-NLS-1$
	}
}

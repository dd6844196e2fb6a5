package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * Unconditional breakpoint request (ID 1; ID 33 when the server reports it in a
 * synchronisation). Sub 1 every line, 2 at a statement, 3 at a paragraph.
 */
public class UnconditionalBreakpointMessage extends BreakpointMessage implements IUnconditionalBreakpointMessage {

	protected String paragraph;

	public UnconditionalBreakpointMessage() {
		messageID = MessageIDs.REQ_UNCONDITIONAL_BREAKPOINT;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// Base breakpoint fields go first and the paragraph last. readFields must read them in the
		// same order.
		super.writeFields(out);
		writeString(out, paragraph);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		super.readFields(in);
		paragraph = readString(in);
	}

	/** The same breakpoint (see BreakpointMessage.equals) at the same paragraph. */
	@Override
	public boolean equals(Object object) {
		// instanceof guards the cast. Objects.equals also treats two null paragraphs as equal.
		return super.equals(object) && object instanceof UnconditionalBreakpointMessage
				&& Objects.equals(paragraph, ((UnconditionalBreakpointMessage) object).paragraph);
	}

	public String getParagraph() {
		return paragraph;
	}
}

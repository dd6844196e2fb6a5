package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply to a {@link ConvertJCLMessage}. Result 0 converted (into the target file), 1 and 4
 * failed, 2 a member must be chosen from the members, 3 a step must be chosen from the steps.
 * The client sets 0 when the user chose and 5 when the user cancelled.
 */
public class ConvertedJCLMessage extends DebugMessage {

	protected short result;
	/**
	 * Both lists start empty, but readStrings sets null when the count on the wire is -1.
	 */
	protected String[] members = new String[0];
	protected String[] steps = new String[0];
	protected FileName target;

	public ConvertedJCLMessage() {
		messageID = MessageIDs.REP_CONVERTED_JCL;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeShort(result);
		// The members and steps are only filled when the result is 2 or 3.
		writeStrings(out, members);
		writeStrings(out, steps);
		MessageFields.writeFileName(out, target);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		result = in.readShort();
		members = readStrings(in);
		steps = readStrings(in);
		target = MessageFields.readFileName(in);
	}

	public short getResult() {
		return result;
	}

	public void setResult(short result) throws ITException {
		this.result = result;
	}

	public String[] getMembers() {
		return members;
	}

	public String[] getSteps() {
		return steps;
	}

	public FileName getTarget() {
		return target;
	}
}

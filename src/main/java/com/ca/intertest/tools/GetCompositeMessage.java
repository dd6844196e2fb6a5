package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The composite load module of a program (the name given is the program): submessage 0 asks
 * for its CSECTs, answered by a {@link CompositeListMessage}; submessage 1 sends the CSECTs to
 * monitor, answered by a {@link CompositeErrorMessage} for a CSECT that cannot be.
 */
public class GetCompositeMessage extends DebugMessage {

	/**
	 * Starts empty, so a new message sends an empty list until setCSects supplies one.
	 */
	protected ArrayList<CSect> csects = new ArrayList<CSect>();

	public GetCompositeMessage(String program) {
		messageID = MessageIDs.REQ_GET_COMPOSITE;
		// program is inherited and not written by writeFields here; the body holds only the CSECT
		// list.
		this.program = program;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		MessageFields.writeCSects(out, csects);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		csects = MessageFields.readCSects(in);
	}

	public ArrayList<CSect> getCSects() {
		return csects;
	}

	public void setCSects(ArrayList<CSect> csects) {
		this.csects = csects;
	}
}

/*
 * Carries the CSECT rows of a composite load module. Their encoding lives in MessageFields, whose
 * writeCSects and readCSects must agree. readFields replaces the list rather than appending to it.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The CSECTs of a composite load module, in reply to a {@link GetCompositeMessage}.
 */
public class CompositeListMessage extends DebugMessage {

	protected ArrayList<CSect> csects = new ArrayList<CSect>();

	public CompositeListMessage() {
		messageID = MessageIDs.REP_COMPOSITE_LIST;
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
}

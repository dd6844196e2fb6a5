package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Reply to a {@link GMBRMessage}: the member's attributes and the server files that hold the
 * listing, its variables, its labels and (if any) its verbs, to be fetched with getfile.
 */
public class RMBRMessage extends DebugMessage {

	protected MemberInfoExtended member;
	protected FileName listing;
	protected FileName variables;
	protected FileName labels;
	protected FileName verbs;

	public RMBRMessage() {
		messageID = MessageIDs.REP_RMBR;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// An absent member is written as a null map. readFields turns a null map back into a null
		// member.
		MessageFields.writeMap(out, member == null ? null : member.attributes);
		// The four file names follow in a fixed order: listing, variables, labels, verbs.
		// readFields reads them back in this order.
		MessageFields.writeFileName(out, listing);
		MessageFields.writeFileName(out, variables);
		MessageFields.writeFileName(out, labels);
		MessageFields.writeFileName(out, verbs);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		Map<String, String> attributes = MessageFields.readMap(in);
		member = attributes == null ? null : new MemberInfoExtended(attributes);
		listing = MessageFields.readFileName(in);
		variables = MessageFields.readFileName(in);
		labels = MessageFields.readFileName(in);
		verbs = MessageFields.readFileName(in);
	}

	public MemberInfoExtended getMember() {
		return member;
	}

	public FileName getListing() {
		return listing;
	}

	public FileName getVariables() {
		return variables;
	}

	public FileName getLabels() {
		return labels;
	}

	/** @return the verbs table, null if there is none */
	public FileName getVerbs() {
		return verbs;
	}
}

package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The members of a symbolic data set, in reply to a {@link GDSNMessage}. On the wire the
 * members are an int count followed by the attributes of each.
 */
public class ProtsymMessage extends DebugMessage {

	protected String DSName;
	protected ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();

	public ProtsymMessage() {
		messageID = MessageIDs.REP_PROTSYM;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// The data set name goes first, then the member count, then one attribute map per member.
		// readFields reads in this same order, so the two must change together.
		writeString(out, DSName);
		out.writeInt(members.size());
		for (MemberInfo member : members)
			MessageFields.writeMap(out, member.attributes);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		DSName = readString(in);
		int count = in.readInt();
		// The list is replaced rather than appended to, so a second read does not duplicate
		// members. A negative count makes the ArrayList constructor throw
		// IllegalArgumentException.
		members = new ArrayList<MemberInfo>(count);
		for (int ix = 0; ix < count; ix++)
			members.add(new MemberInfo(MessageFields.readMap(in)));
	}

	public String getDSName() {
		return DSName;
	}

	public ArrayList<MemberInfo> getMembers() {
		return members;
	}
}

package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Asks for the listing of a member of a symbolic data set (submessage 1). The selected date
 * and time are those of the copy the client holds; when it is current the reply is a status,
 * otherwise an {@link RMBRMessage}.
 */
public class GMBRMessage extends DebugMessage {

	protected String DSN;
	protected MemberInfo memberinfo;
	protected int selectedDate;
	protected int selectedTime;

	public GMBRMessage() {
		messageID = MessageIDs.REQ_GMBR;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		writeString(out, DSN);
		// A null memberinfo goes to writeMap as a null map; readFields gives a null memberinfo
		// back when readMap returns null.
		MessageFields.writeMap(out, memberinfo == null ? null : memberinfo.attributes);
		out.writeInt(selectedDate);
		out.writeInt(selectedTime);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		DSN = readString(in);
		Map<String, String> attributes = MessageFields.readMap(in);
		// Only the attribute map crosses the wire; the MemberInfo is rebuilt around it.
		memberinfo = attributes == null ? null : new MemberInfo(attributes);
		selectedDate = in.readInt();
		selectedTime = in.readInt();
	}

	public void setDSN(String DSN) {
		this.DSN = DSN;
	}

	public void setMemberinfo(MemberInfo memberinfo) {
		this.memberinfo = memberinfo;
	}

	public void setSelectedDate(int selectedDate) {
		this.selectedDate = selectedDate;
	}

	public void setSelectedTime(int selectedTime) {
		this.selectedTime = selectedTime;
	}
}

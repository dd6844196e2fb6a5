package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the batch server for the queue of jobs waiting to be debugged that match the selection,
 * for the user and session (UID) and the port the client listens on. Submessage 1 asks for
 * PL/I. The reply is a {@link QueueListMessage}.
 */
public class ListQueueMessage extends DebugMessage {

	protected int port;
	protected Integer UID;
	protected String userid;
	protected String selection;

	public ListQueueMessage() {
		messageID = MessageIDs.REQ_LIST_QUEUE;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(port);
		// A flag marks whether a UID follows, so a null UID travels as one false byte and reads
		// back as null.
		out.writeBoolean(UID != null);
		if (UID != null)
			out.writeInt(UID);
		writeString(out, userid);
		writeString(out, selection);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		// Fields must be read in exactly the order writeFields writes them: port, UID flag and
		// value, userid, selection.
		port = in.readInt();
		UID = in.readBoolean() ? Integer.valueOf(in.readInt()) : null;
		userid = readString(in);
		selection = readString(in);
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUID(Integer UID) {
		this.UID = UID;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSelection(String selection) {
		this.selection = selection;
	}
}

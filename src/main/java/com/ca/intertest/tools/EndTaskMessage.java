package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The debugged task ended (reply ID 4). A return code of 0xFFFF means an abend; the abend
 * message then tells which. The client also builds one to report a lost batch connection.
 */
public class EndTaskMessage extends DebugMessage {

	/**
	 * Field order is the wire order: session, return code, abend message.
	 */
	protected int sessionID;
	protected int returncode;
	protected String abendMessage;

	public EndTaskMessage() {
		messageID = MessageIDs.REP_END_TASK;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(sessionID);
		out.writeInt(returncode);
		writeString(out, abendMessage);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		sessionID = in.readInt();
		returncode = in.readInt();
		abendMessage = readString(in);
	}

	/**
	 * The session ID is boxed on every call.
	 */
	public Integer getSessionID() {
		return Integer.valueOf(sessionID);
	}

	public int getReturncode() {
		return returncode;
	}

	public String getAbendMessage() {
		return abendMessage;
	}
}

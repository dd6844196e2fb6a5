package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Signs on to the CICS server (ID 35); the first message of every CICS batch. The sub-message is the password encryption (0 = none).
 */
public class SignonMessage extends DebugMessage {

	protected String userid;
	protected String password;

	public SignonMessage() {
		messageID = MessageIDs.REQ_SIGNON;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		writeString(out, userid);
		// The password is written in the form it was set. The sub-message tells the server which
		// encryption that form is in, with 0 meaning none.
		writeString(out, password);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		userid = readString(in);
		password = readString(in);
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Opens the debug session (ID 26); in a CICS batch it follows the SignonMessage. Project
 * type 1 = CICS (user and terminal), 2 = batch (JCL file, PL/I, forced Assembler, Endevor
 * file). It also tells the server the session ID and the port of the client's listener.
 */
public class InitMessage extends DebugMessage {

	/**
	 * Every field is written whatever the project type, so fields unused by that type are still
	 * sent.
	 */
	protected short projecttype;
	protected String userid;
	protected String termid;
	protected FileName JCLFile;
	protected boolean PLI;
	protected boolean forceASM;
	protected String endevorFile;
	protected byte iptype;
	/**
	 * Starts as four zero bytes, which are sent when nothing sets the address.
	 */
	protected byte[] IPAddress = new byte[4];
	protected int sessionID;
	protected int port;

	public InitMessage() {
		messageID = MessageIDs.REQ_INIT;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// This order is the wire layout; readFields must read in exactly this order, so a new
		// field goes into both at the same place.
		out.writeShort(projecttype);
		writeString(out, userid);
		writeString(out, termid);
		MessageFields.writeFileName(out, JCLFile);
		out.writeBoolean(PLI);
		out.writeBoolean(forceASM);
		writeString(out, endevorFile);
		// iptype, IPAddress, sessionID and port have no setters here; they keep their defaults
		// unless code in this package or a subclass sets them.
		out.writeByte(iptype);
		writeBytes(out, IPAddress);
		out.writeInt(sessionID);
		out.writeInt(port);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		projecttype = in.readShort();
		userid = readString(in);
		termid = readString(in);
		JCLFile = MessageFields.readFileName(in);
		PLI = in.readBoolean();
		forceASM = in.readBoolean();
		endevorFile = readString(in);
		iptype = in.readByte();
		IPAddress = readBytes(in);
		sessionID = in.readInt();
		port = in.readInt();
	}

	public void setProjecttype(short projecttype) {
		this.projecttype = projecttype;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setTermid(String termid) {
		this.termid = termid;
	}

	public void setJCLFile(FileName JCLFile) {
		this.JCLFile = JCLFile;
	}

	public void setPLI(boolean PLI) {
		this.PLI = PLI;
	}

	public void setForceASM(boolean forceASM) {
		this.forceASM = forceASM;
	}

	public void setEndevorFile(String endevorFile) {
		this.endevorFile = endevorFile;
	}
}

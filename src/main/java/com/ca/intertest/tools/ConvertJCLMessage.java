package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the server to convert the JCL of a batch job (data set, member and step; type is the
 * data set's file type) for debugging, resolving procedures from the proclibs, into the target
 * file if one is given. Step index is the 1-based step chosen from the steps the server
 * offered. The reply is a {@link ConvertedJCLMessage}.
 */
public class ConvertJCLMessage extends DebugMessage {

	protected String DSN;
	protected String member;
	protected String stepname;
	protected int stepix;
	protected byte type;
	protected String proclibs;
	protected String userID;
	protected FileName target;

	public ConvertJCLMessage() {
		messageID = MessageIDs.REQ_CONVERT_JCL;
	}

	/**
	 * Field order is the wire order; a null string goes as length -1.
	 */
	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		writeString(out, DSN);
		writeString(out, member);
		writeString(out, stepname);
		// This is the 1-based index of the step the server offered, so 0 means no step was chosen.
		out.writeInt(stepix);
		out.writeByte(type);
		writeString(out, proclibs);
		writeString(out, userID);
		// The target may be null; MessageFields decides how that is encoded.
		MessageFields.writeFileName(out, target);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		DSN = readString(in);
		member = readString(in);
		stepname = readString(in);
		stepix = in.readInt();
		type = in.readByte();
		proclibs = readString(in);
		userID = readString(in);
		target = MessageFields.readFileName(in);
	}

	public String getDSN() {
		return DSN;
	}

	public void setDSN(String DSN) {
		this.DSN = DSN;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getStepname() {
		return stepname;
	}

	public void setStepname(String stepname) {
		this.stepname = stepname;
	}

	public void setStepix(int stepix) {
		this.stepix = stepix;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setProclibs(String proclibs) {
		this.proclibs = proclibs;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setTarget(FileName target) {
		this.target = target;
	}
}

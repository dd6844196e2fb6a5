/*
 * Carries one load request as five fields. They go on the stream in a fixed order with no tags
 * between them, and the setters fill them before the message is written.
 */
package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Loads the members fromMember to toMember of a source file into a symbolic (PROTSYM) data
 * set. Report type 0 none, 1 all, 2 return codes only. The reply is a status.
 */
public class LoadProtsymMessage extends DebugMessage {

	protected String protsymDSN;
	protected byte reportType;
	protected FileName sourcefile;
	protected String fromMember;
	protected String toMember;

	public LoadProtsymMessage() {
		messageID = MessageIDs.REQ_LOAD_PROTSYM;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		writeString(out, protsymDSN);
		out.writeByte(reportType);
		MessageFields.writeFileName(out, sourcefile);
		writeString(out, fromMember);
		writeString(out, toMember);
	}

	/**
	 * The reads must follow the exact order of writeFields; a field read out of turn shifts every
	 * field after it.
	 */
	@Override
	protected void readFields(DataInputStream in) throws IOException {
		protsymDSN = readString(in);
		reportType = in.readByte();
		sourcefile = MessageFields.readFileName(in);
		fromMember = readString(in);
		toMember = readString(in);
	}

	public String getProtsymDSN() {
		return protsymDSN;
	}

	public void setProtsymDSN(String protsymDSN) {
		this.protsymDSN = protsymDSN;
	}

	public byte getReportType() {
		return reportType;
	}

	public void setReportType(byte reportType) {
		this.reportType = reportType;
	}

	public void setSourcefile(FileName sourcefile) {
		this.sourcefile = sourcefile;
	}

	/**
	 * Both source getters take their value from sourcefile. Until setSourcefile or readFields has
	 * filled it, sourcefile is null and these calls throw NullPointerException.
	 */
	public String getSourcetDSN() {
		return sourcefile.getDSN();
	}

	public byte getSourceFiletype() {
		return sourcefile.getFiletype();
	}

	public String getFromMember() {
		return fromMember;
	}

	public void setFromMember(String fromMember) {
		this.fromMember = fromMember;
	}

	public String getToMember() {
		return toMember;
	}

	public void setToMember(String toMember) {
		this.toMember = toMember;
	}
}

package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks a batch server for the server of the system with the given host address (and ENQ id);
 * the same message comes back with the port of that server, or of its sysplex.
 */
public class BlsEnqMessage extends DebugMessage {

	protected String enqId;
	protected String localHost;
	protected String port;
	protected String sysplexPort;

	public BlsEnqMessage() {
		// The reply ID is set even when the message goes out as the request, because the same
		// object carries the question and comes back with the ports.
		messageID = MessageIDs.REP_BLS_ENQ;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// All four strings are written every time, so a request also carries port and sysplexPort
		// while they are still unset.
		writeString(out, enqId);
		writeString(out, localHost);
		writeString(out, port);
		writeString(out, sysplexPort);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		enqId = readString(in);
		localHost = readString(in);
		port = readString(in);
		sysplexPort = readString(in);
	}

	public void setEnqId(String enqId) {
		this.enqId = enqId;
	}

	public void setLocalHost(String localHost) {
		this.localHost = localHost;
	}

	public String getPort() {
		return port;
	}

	public String getSysplexPort() {
		return sysplexPort;
	}
}

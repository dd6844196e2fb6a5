package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A file received from the file server, with its size; its content is read from the input
 * stream.
 */
public class FileReceiveMessage extends FileAccessMessage {

	protected long filesize;

	public FileReceiveMessage(FileNameExtended file) {
		super(file);
		messageID = MessageIDs.REP_FILE_RECEIVE;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		// filesize follows the superclass fields on the wire, so readFields must read it at the
		// same point.
		out.writeLong(filesize);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		super.readFields(in);
		filesize = in.readLong();
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	/** @return true when the content came unchanged as a byte stream */
	public boolean isStream() {
		// String.valueOf turns a missing "stream" parameter into "null", which parses as false.
		return Boolean.parseBoolean(String.valueOf(file.getParms().get("stream"))); //$NON-NLS-1$
	}
}

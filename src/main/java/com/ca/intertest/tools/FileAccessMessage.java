package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file transfer with the file server: the file with its transfer options and the stream of
 * its content (the stream stays on the client). On the wire the file is its request parameters.
 */
public abstract class FileAccessMessage extends DebugMessage {

	protected FileNameExtended file;

	protected FileAccessMessage(FileNameExtended file) {
		this.file = file;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// Only the parameters are sent; the content stream stays on the client.
		MessageFields.writeFile(out, file);
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		// Reading builds a new FileNameExtended without a stream, so getInputstream then returns
		// null.
		file = MessageFields.readFile(in);
	}

	public FileNameExtended getFile() {
		return file;
	}

	public InputStream getInputstream() {
		return file.getInputstream();
	}

	public void setInputstream(InputStream inputstream) {
		file.setInputstream(inputstream);
	}

	/** @return true when the file is to be deleted after the transfer */
	public boolean isDelete() {
		// A missing "delete" parameter becomes the string "null", which parses as false.
		return Boolean.parseBoolean(String.valueOf(file.getParms().get("delete"))); //$NON-NLS-1$
	}
}

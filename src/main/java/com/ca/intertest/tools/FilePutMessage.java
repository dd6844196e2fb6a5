package com.ca.intertest.tools;

/**
 * Sends the content of its input stream to a file of the file server.
 */
public class FilePutMessage extends FileAccessMessage {

	public FilePutMessage(FileNameExtended file) {
		// The superclass holds the target file; this class adds no fields.
		super(file);
		messageID = MessageIDs.REQ_FILE_PUT;
	}
}

package com.ca.intertest.tools;

/**
 * Asks the file server for a file; the reply is a {@link FileReceiveMessage}.
 */
public class FileGetMessage extends FileAccessMessage {

	public FileGetMessage(FileNameExtended file) {
		super(file);
		// The ID is set after super, so it overrides anything set by the constructor chain.
		messageID = MessageIDs.REQ_FILE_GET;
	}
}

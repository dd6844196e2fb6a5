package com.ca.intertest.tools;

/**
 * Asks for the storage areas of the task; submessage 0 filtered, 1 unfiltered. The reply is a
 * {@link StorageReturnMessage}.
 */
public class StorageRequestMessage extends DebugMessage {

	public StorageRequestMessage() {
		// The filter choice travels in the sub-message, not in a field.
		messageID = MessageIDs.REQ_STORAGE_REQUEST;
	}
}

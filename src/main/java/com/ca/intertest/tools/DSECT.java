package com.ca.intertest.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A packet of debug messages. On the wire a packet is a 4-byte big-endian length that counts
 * itself, followed by the messages (see DebugMessage). The error level, count and text follow
 * the status messages added.
 */
public abstract class DSECT {

	protected final List<DebugMessage> messages = new ArrayList<>();
	protected int errorLevel;
	protected int errorCount;
	protected String errorMessage;

	public int size() {
		return messages.size();
	}

	public DebugMessage[] getMessages() {
		return messages.toArray(new DebugMessage[messages.size()]);
	}

	/**
	 * @param index 1-based position
	 * @return the message, or null if there is none at that position
	 */
	public DebugMessage getMessage(int index) {
		// Positions are 1-based, so index 1 is the first message; 0 and out-of-range give null.
		return (index < 1 || index > messages.size()) ? null : messages.get(index - 1);
	}

	public DebugMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/**
	 * Appends a message. A status message with a level above 0 counts as an error; the highest
	 * level and its text become the error level and message.
	 */
	public void addMessage(DebugMessage message) {
		messages.add(message);
		if (message instanceof IStatusMessage) {
			IStatusMessage status = (IStatusMessage) message;
			// Status 0 and below are not errors. Only a strictly higher level replaces the
			// message, so the first text of a tie is kept.
			if (status.getStatus() > 0) {
				++errorCount;
				if (status.getStatus() > errorLevel) {
					errorLevel = status.getStatus();
					errorMessage = status.getMessage();
				}
			}
		}
	}

	/** Replaces the contents with the given messages. */
	public void setMessages(DebugMessage[] newmessages) {
		// The error state is cleared too, so it reflects only the new messages.
		messages.clear();
		errorLevel = 0;
		errorCount = 0;
		errorMessage = null;
		for (DebugMessage message : newmessages) {
			addMessage(message);
		}
	}

	/**
	 * Decodes one packet (length word at the buffer's position) and appends its messages.
	 * @param reset true to drop the messages held before
	 */
	public void setArray(ByteBuffer packet, boolean reset) throws ITException {
		if (reset) {
			setMessages(new DebugMessage[0]);
		}
		int start = packet.position();
		// There must be at least 4 bytes for the length word.
		if (packet.remaining() < 4) {
			throw new ITException(String.format("Bad packet length %d", packet.remaining())); //$NON-NLS-1$
		}
		// The length counts its own 4 bytes, so a packet with no messages has a length of 4.
		int end = start + packet.getInt(start);
		// A length below 4 or past the limit is rejected before any message is read.
		if (end < start + 4 || end > packet.limit()) {
			throw new ITException(String.format("Bad packet length %d", end - start)); //$NON-NLS-1$
		}
		packet.position(start + 4);
		try {
			// Messages are decoded until the packet's own end, so later packets in the buffer are
			// left in place.
			while (packet.position() < end) {
				addMessage(buildMessage(packet));
			}
		} catch (ITException e) {
			throw e;
		} catch (Exception e) {
			throw new ITException(e);
		}
	}

	/**
	 * Decodes every packet in the buffer (for example a whole HTTP reply). A packet that cannot
	 * be decoded ends the decoding with a level-32 status message.
	 */
	protected void setPackets(ByteBuffer buffer) {
		try {
			// Messages decoded before a bad packet stay in the list ahead of the status message.
			while (buffer.hasRemaining()) {
				setArray(buffer, false);
			}
		} catch (ITException e) {
			addMessage(new StatusMessage((short) 32, e.getMessage()));
		}
	}

	/**
	 * Encodes all messages as one packet.
	 */
	public byte[] getArray() throws ITException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// These are placeholder bytes for the length, which is patched in once the total size
			// is known.
			bytes.write(new byte[4]);
			for (DebugMessage message : messages) {
				bytes.write(message.toBytes());
			}
		} catch (IOException e) {
			throw new ITException(e);
		}
		byte[] packet = bytes.toByteArray();
		// Example: two messages of 20 and 30 bytes make a packet with length 54.
		ByteBuffer.wrap(packet).putInt(0, packet.length);
		return packet;
	}

	/**
	 * Decodes the message at the buffer's position; the ID table depends on the direction.
	 */
	protected abstract DebugMessage buildMessage(ByteBuffer message) throws Exception;

	public int getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(int errorLevel) {
		this.errorLevel = errorLevel;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}

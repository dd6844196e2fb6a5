package com.ca.intertest.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One message of the debug protocol. On the wire (both directions) a message is:
 * <pre>
 *   int    length of the whole message, these 4 bytes included
 *   short  messageID
 *   short  submessageID
 *   int    sequencenumber
 *   string program
 *   byte   filetype (0 = none, else ordinal + 1)
 *   ...    the fields of the subclass (writeFields / readFields)
 * </pre>
 * A string is a short length (-1 for null) followed by that many UTF-8 bytes; a byte[] and a
 * String[] are an int count (-1 for null) followed by the bytes / strings. All numbers are
 * big-endian. The object field is a client-side back-reference and never sent.
 */
public abstract class DebugMessage implements IDebugMessage {

	protected short messageID;
	protected short submessageID;
	protected int sequencenumber;
	protected String program;
	protected FileType filetype = FileType.PROGID;
	protected Object object;

	/**
	 * Reads the ID of the message that starts at the buffer's position, without moving it.
	 */
	public static short getMessageID(ByteBuffer buffer) {
		// The message ID sits right after the 4-byte length.
		return buffer.getShort(buffer.position() + 4);
	}

	/**
	 * Decodes one message from the buffer's position and leaves the position after it.
	 * @return this
	 */
	public DebugMessage extractMessage(ByteBuffer buffer) throws IOException {
		int length = buffer.getInt(buffer.position());
		// A length below 4 or beyond what is left fails before anything is consumed.
		if (length < 4 || length > buffer.remaining()) {
			throw new IOException(String.format("Bad message length %d, %d bytes left", length, buffer.remaining())); //$NON-NLS-1$
		}
		// The whole message is copied out, so the buffer moves past it even when readFields reads
		// fewer bytes.
		byte[] bytes = new byte[length];
		buffer.get(bytes);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes, 4, length - 4));
		messageID = in.readShort();
		submessageID = in.readShort();
		sequencenumber = in.readInt();
		program = readString(in);
		int type = in.readByte();
		// The wire value is the ordinal plus 1, so reordering FileType changes the meaning on the
		// wire; 0 gives null.
		filetype = (type == 0) ? null : FileType.values()[type - 1];
		readFields(in);
		return this;
	}

	/**
	 * Encodes this message, length first.
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The length is written as 0 first and patched at the end.
		out.writeInt(0);
		out.writeShort(messageID);
		out.writeShort(submessageID);
		out.writeInt(sequencenumber);
		writeString(out, program);
		out.writeByte(filetype == null ? 0 : filetype.ordinal() + 1);
		writeFields(out);
		out.flush();
		byte[] result = bytes.toByteArray();
		// Example: a null program and no fields give 4+2+2+4+2+1 = 15 bytes, so the length is 15.
		ByteBuffer.wrap(result).putInt(0, result.length);
		return result;
	}

	/** Writes the fields of the subclass after the header. */
	protected void writeFields(DataOutputStream out) throws IOException {
	}

	/** Reads what writeFields wrote. */
	protected void readFields(DataInputStream in) throws IOException {
	}

	protected static void writeString(DataOutputStream out, String value) throws IOException {
		if (value == null) {
			out.writeShort(-1);
		} else {
			// The length is the UTF-8 byte count, not the char count, so non-ASCII text makes it
			// longer than the string.
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			out.writeShort(bytes.length);
			out.write(bytes);
		}
	}

	protected static String readString(DataInputStream in) throws IOException {
		int length = in.readShort();
		// Any negative length is read as null, matching the -1 that writeString uses.
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	protected static void writeStrings(DataOutputStream out, String[] values) throws IOException {
		if (values == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(values.length);
			for (String value : values) {
				writeString(out, value);
			}
		}
	}

	protected static String[] readStrings(DataInputStream in) throws IOException {
		int count = in.readInt();
		// A negative count gives null, not an empty array.
		if (count < 0) {
			return null;
		}
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = readString(in);
		}
		return values;
	}

	protected static void writeBytes(DataOutputStream out, byte[] value) throws IOException {
		if (value == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(value.length);
			out.write(value);
		}
	}

	protected static byte[] readBytes(DataInputStream in) throws IOException {
		int count = in.readInt();
		// A negative count gives null; 0 gives an empty array.
		if (count < 0) {
			return null;
		}
		byte[] value = new byte[count];
		in.readFully(value);
		return value;
	}

	public short getMessageID() {
		return messageID;
	}

	public void setMessageID(short messageID) {
		this.messageID = messageID;
	}

	public short getSubmessageID() {
		return submessageID;
	}

	public void setSubmessageID(short submessageID) throws ITException {
		this.submessageID = submessageID;
	}

	/** @return the 1-based position of the request in its CVMI; a reply carries its request's */
	public int getSequencenumber() {
		return sequencenumber;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	/** @return the program name without trailing blanks */
	public String getShortProgram() {
		// This strips only trailing blanks; leading blanks stay.
		return (program == null) ? null : program.stripTrailing();
	}

	public FileType getFiletype() {
		return filetype;
	}

	public void setFiletype(FileType filetype) {
		this.filetype = filetype;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	@Override
	public String toString() {
		return String.format("%s id=%d sub=%d seq=%d program=%s", getClass().getSimpleName(), //$NON-NLS-1$
				messageID, submessageID, sequencenumber, program);
	}
}

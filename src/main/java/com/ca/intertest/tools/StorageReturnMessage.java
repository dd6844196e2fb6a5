package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The storage areas of the task: the totals of user and CICS storage below (24) and above (31)
 * the line, then one entry per area: type (1-4), error flag (1 = damaged), length, the first 16
 * bytes and the address. The lists and arrays are indexed by entry.
 * On the wire the totals come first, then an int count and the entries one after the other.
 */
public class StorageReturnMessage extends DebugMessage {

	protected int user24;
	protected int user31;
	protected int cics24;
	protected int cics31;
	protected byte[] type = new byte[0];
	protected byte[] flg2 = new byte[0];
	protected ArrayList<Integer> length = new ArrayList<Integer>();
	protected ArrayList<ByteBuffer> hexdata = new ArrayList<ByteBuffer>();
	protected ArrayList<MFAddress> address = new ArrayList<MFAddress>();

	public StorageReturnMessage() {
		messageID = MessageIDs.REP_STORAGE_RETURN;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		out.writeInt(user24);
		out.writeInt(user31);
		out.writeInt(cics24);
		out.writeInt(cics31);
		// The entry count comes from address. type, flg2, length and hexdata must each hold at
		// least that many entries, or this loop throws.
		out.writeInt(address.size());
		for (int ix = 0; ix < address.size(); ix++) {
			out.writeByte(type[ix]);
			out.writeByte(flg2[ix]);
			// The length is its own field, sent apart from however many bytes of hexdata follow.
			out.writeInt(length.get(ix));
			// duplicate and rewind read from position 0 to the limit without moving the stored
			// buffer's position, so writing twice sends the same bytes.
			ByteBuffer data = hexdata.get(ix).duplicate();
			data.rewind();
			byte[] bytes = new byte[data.remaining()];
			data.get(bytes);
			writeBytes(out, bytes);
			MessageFields.writeAddress(out, address.get(ix));
		}
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		user24 = in.readInt();
		user31 = in.readInt();
		cics24 = in.readInt();
		cics31 = in.readInt();
		int count = in.readInt();
		// Every array and list is replaced and sized to the count. A negative count throws
		// NegativeArraySizeException here.
		type = new byte[count];
		flg2 = new byte[count];
		length = new ArrayList<Integer>(count);
		hexdata = new ArrayList<ByteBuffer>(count);
		address = new ArrayList<MFAddress>(count);
		for (int ix = 0; ix < count; ix++) {
			type[ix] = in.readByte();
			flg2[ix] = in.readByte();
			length.add(in.readInt());
			// wrap shares the array just read, with position 0 and the limit at its length.
			hexdata.add(ByteBuffer.wrap(readBytes(in)));
			address.add(MessageFields.readAddress(in));
		}
	}

	public int getUser24() {
		return user24;
	}

	public int getUser31() {
		return user31;
	}

	public int getCics24() {
		return cics24;
	}

	public int getCics31() {
		return cics31;
	}

	public int getNumEntries() {
		return address.size();
	}

	public byte[] getType() {
		return type;
	}

	public byte[] getFlg2() {
		return flg2;
	}

	public ArrayList<Integer> getLength() {
		return length;
	}

	public ArrayList<ByteBuffer> getHexdata() {
		return hexdata;
	}

	public ArrayList<MFAddress> getAddress() {
		return address;
	}
}

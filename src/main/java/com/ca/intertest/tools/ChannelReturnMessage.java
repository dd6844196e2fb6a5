package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One container of a channel, in reply to a {@link DataRequestMessage} of type 4: the channel
 * and its address, the container, whether it is the current channel, its code page and its
 * data in segments (text, address and length of each; segment 0 is the container's own).
 * On the wire the segments are an int count followed by text, address and length of each.
 */
public class ChannelReturnMessage extends DebugMessage {

	/**
	 * Field order here is the wire order, and writeFields and readFields must keep it.
	 */
	protected String channel;
	protected MFAddress address;
	protected String container;
	protected int currFlag;
	protected String codePage;
	protected ArrayList<String> segChars = new ArrayList<String>();
	protected ArrayList<MFAddress> segAddrs = new ArrayList<MFAddress>();
	protected ArrayList<Integer> segLengths = new ArrayList<Integer>();

	public ChannelReturnMessage() {
		messageID = MessageIDs.REP_CHANNEL_RETURN;
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		writeString(out, channel);
		MessageFields.writeAddress(out, address);
		writeString(out, container);
		out.writeInt(currFlag);
		writeString(out, codePage);
		// segChars gives the count, so segAddrs and segLengths must hold at least as many entries
		// as segChars.
		out.writeInt(segChars.size());
		for (int ix = 0; ix < segChars.size(); ix++) {
			writeString(out, segChars.get(ix));
			MessageFields.writeAddress(out, segAddrs.get(ix));
			out.writeInt(segLengths.get(ix));
		}
	}

	@Override
	protected void readFields(DataInputStream in) throws IOException {
		channel = readString(in);
		address = MessageFields.readAddress(in);
		container = readString(in);
		currFlag = in.readInt();
		codePage = readString(in);
		// A negative count fails in the ArrayList constructor; a count of 0 leaves all three lists
		// empty.
		int count = in.readInt();
		// The lists are replaced, not appended to, so a second read drops the earlier segments.
		segChars = new ArrayList<String>(count);
		segAddrs = new ArrayList<MFAddress>(count);
		segLengths = new ArrayList<Integer>(count);
		for (int ix = 0; ix < count; ix++) {
			segChars.add(readString(in));
			segAddrs.add(MessageFields.readAddress(in));
			segLengths.add(in.readInt());
		}
	}

	public String getChannel() {
		return channel;
	}

	public MFAddress getAddress() {
		return address;
	}

	public String getContainer() {
		return container;
	}

	/** @return 0 unless this is the current channel */
	public int getCurrFlag() {
		return currFlag;
	}

	public String getCodePage() {
		return codePage;
	}

	public int getsegmentCount() {
		return segChars.size();
	}

	/**
	 * The live lists are returned, so changes made through them show up in the next write.
	 */
	public ArrayList<String> getSegChars() {
		return segChars;
	}

	public ArrayList<MFAddress> getSegAddrs() {
		return segAddrs;
	}

	public ArrayList<Integer> getSegLengths() {
		return segLengths;
	}
}

package com.ca.intertest.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Encodings of the field types that several messages carry, in the style of DebugMessage:
 * <pre>
 *   MFAddress  string address text (null for none), then long ALET when not null
 *   FileName   byte 0 for null, else 1, byte filetype, string dsn
 *   file       the request parameters of a FileNameExtended as key/value strings (null for none)
 *   map        String[] of key, value, key, value... (null for none)
 *   CSects     int count, then of each: strings name, monitor name, language, offset, length,
 *              comment, boolean main program, strings DD name, DSN, ints date, time
 * </pre>
 */
final class MessageFields {

	private MessageFields() {
	}

	static void writeAddress(DataOutputStream out, MFAddress address) throws IOException {
		DebugMessage.writeString(out, address == null ? null : address.getAddrString());
		// Only the low 32 bits of the ALET travel, as getAletString gives 8 hex digits. The long
		// follows only a non-null text, and readAddress reads it only then.
		if (address != null)
			out.writeLong(Long.parseLong(address.getAletString(), 16));
	}

	static MFAddress readAddress(DataInputStream in) throws IOException {
		String text = DebugMessage.readString(in);
		if (text == null)
			return null;
		MFAddress address = new MFAddress(text);
		// MFAddress(String) always makes a new instance, never ZERO_ADDR, so setAlet takes effect
		// even for address 0.
		address.setAlet(in.readLong());
		return address;
	}

	static void writeFileName(DataOutputStream out, FileName file) throws IOException {
		out.writeBoolean(file != null);
		if (file != null) {
			out.writeByte(file.getFiletype());
			DebugMessage.writeString(out, file.getDSN());
		}
	}

	static FileName readFileName(DataInputStream in) throws IOException {
		if (!in.readBoolean())
			return null;
		byte filetype = in.readByte();
		return new FileName(filetype, DebugMessage.readString(in));
	}

	static void writeFile(DataOutputStream out, FileNameExtended file) throws IOException {
		Map<String, String> parms = null;
		if (file != null) {
			parms = new HashMap<String, String>();
			// Every value is sent as its toString, so a null value throws NullPointerException,
			// and readFile gives back only String values.
			for (Map.Entry<String, Object> parm : file.getParms().entrySet())
				parms.put(parm.getKey(), parm.getValue().toString());
		}
		writeMap(out, parms);
	}

	static FileNameExtended readFile(DataInputStream in) throws IOException {
		Map<String, String> parms = readMap(in);
		return parms == null ? null : new FileNameExtended(new HashMap<String, Object>(parms));
	}

	static void writeMap(DataOutputStream out, Map<String, String> map) throws IOException {
		String[] pairs = null;
		if (map != null) {
			pairs = new String[map.size() * 2];
			int ix = 0;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				pairs[ix++] = entry.getKey();
				pairs[ix++] = entry.getValue();
			}
		}
		DebugMessage.writeStrings(out, pairs);
	}

	static Map<String, String> readMap(DataInputStream in) throws IOException {
		String[] pairs = DebugMessage.readStrings(in);
		if (pairs == null)
			return null;
		Map<String, String> map = new HashMap<String, String>();
		// A trailing key without a value is dropped; a repeated key keeps its last value.
		for (int ix = 0; ix + 1 < pairs.length; ix += 2)
			map.put(pairs[ix], pairs[ix + 1]);
		return map;
	}

	static void writeCSects(DataOutputStream out, ArrayList<CSect> csects) throws IOException {
		// The count goes first; csects must not be null.
		out.writeInt(csects.size());
		for (CSect csect : csects) {
			DebugMessage.writeString(out, csect.getCSECTName());
			DebugMessage.writeString(out, csect.getMonitorName());
			DebugMessage.writeString(out, csect.getLanguageText());
			DebugMessage.writeString(out, csect.getOffset());
			DebugMessage.writeString(out, csect.getLength());
			DebugMessage.writeString(out, csect.getComment());
			out.writeBoolean(csect.isMainProgram());
			DebugMessage.writeString(out, csect.getDDName());
			DebugMessage.writeString(out, csect.getDSN());
			out.writeInt(csect.getDate());
			out.writeInt(csect.getTime());
		}
	}

	static ArrayList<CSect> readCSects(DataInputStream in) throws IOException {
		// The count comes from the stream, and a negative one makes the ArrayList constructor
		// throw IllegalArgumentException.
		int count = in.readInt();
		ArrayList<CSect> csects = new ArrayList<CSect>(count);
		for (int ix = 0; ix < count; ix++) {
			CSect csect = new CSect();
			// Read in exactly the order writeCSects writes; the language travels as text.
			csect.setCSECTName(DebugMessage.readString(in));
			csect.setMonitorName(DebugMessage.readString(in));
			csect.setLanguage(DebugMessage.readString(in));
			csect.setOffset(DebugMessage.readString(in));
			csect.setLength(DebugMessage.readString(in));
			csect.setComment(DebugMessage.readString(in));
			csect.setMainProgram(in.readBoolean());
			csect.setDDName(DebugMessage.readString(in));
			csect.setDSN(DebugMessage.readString(in));
			csect.setDate(in.readInt());
			csect.setTime(in.readInt());
			csects.add(csect);
		}
		return csects;
	}
}

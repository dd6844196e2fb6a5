/*
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol.
 */
package com.ca.intertest.stubs.server;

import com.ca.intertest.tools.CVMI;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.ITException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol:
 * the raw TCP framing. A packet is a 4-byte big-endian length that counts itself, then the
 * messages; the server reads requests (CVMI) and writes replies (CVMO).
 */
final class Packets {

	private Packets() {
	}

	/** @return the next request packet, null at the end of the stream */
	static CVMI read(DataInputStream in) throws IOException {
		int length;
		try {
			length = in.readInt();
		} catch (EOFException e) {
			return null;
		}
		byte[] packet = new byte[Math.max(length, 4)];
		in.readFully(packet, 4, packet.length - 4);
		return new Messages.Requests(ByteBuffer.wrap(packet).putInt(0, packet.length));
	}

	static void write(OutputStream out, CVMO reply) throws IOException {
		try {
			out.write(reply.getArray());
		} catch (ITException e) {
			throw new IOException(e);
		}
		out.flush();
	}
}

/*
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol.
 */
package com.ca.intertest.stubs.server;

import com.ca.intertest.tools.CVMI;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol:
 * the CICS debug server's raw TCP port on loopback. Each connection is served on its own thread:
 * request packets in, one reply packet out each, until the plug-in closes it.
 */
class RawPort extends Thread {

	private final ServerSocket serverSocket;
	private final Host host;

	RawPort(Host host, int port) throws IOException {
		super("stand-in CICS port " + port); //$NON-NLS-1$
		this.host = host;
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	int getPort() {
		return serverSocket.getLocalPort();
	}

	void close() throws IOException {
		serverSocket.close();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread thread = new Thread(() -> serve(socket), "stand-in CICS connection"); //$NON-NLS-1$
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		Host.Link link = new Host.Link(false);
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			CVMI request;
			while ((request = Packets.read(in)) != null) {
				Packets.write(out, host.answer(request, link));
			}
		} catch (IOException | RuntimeException e) {
			StandIn.log("CICS connection ended: " + e); //$NON-NLS-1$
			if (e instanceof RuntimeException) {
				e.printStackTrace(System.out);
			}
		}
	}
}

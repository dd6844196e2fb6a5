/*
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol.
 */
package com.ca.intertest.stubs.server;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the remote debug server, written from the plug-in's side of the protocol: starts
 * the CICS debug server's raw TCP port and the web front on loopback, as its settings file says.
 * <p>
 * Usage: <code>StandIn [settings file]</code> (default server.properties)
 */
public class StandIn {

	final Host host;
	private final RawPort rawPort;
	private final WebFront webFront;

	public StandIn(Settings settings) throws IOException {
		host = new Host(settings);
		rawPort = new RawPort(host, settings.getInt("cics.port")); //$NON-NLS-1$
		webFront = new WebFront(host, settings, settings.getInt("http.port")); //$NON-NLS-1$
		rawPort.start();
		webFront.start();
		host.jobs.webPort = webFront.getPort();
		host.jobs.shutdown = () -> {
			try {
				stop();
			} catch (IOException e) {
				log("Shutdown failed: " + e); //$NON-NLS-1$
			}
		};
	}

	public int getCICSPort() {
		return rawPort.getPort();
	}

	public int getHTTPPort() {
		return webFront.getPort();
	}

	public void stop() throws IOException {
		rawPort.close();
		webFront.stop();
	}

	static void log(String text) {
		System.out.println(text);
	}

	public static void main(String[] args) throws IOException {
		Settings settings = new Settings(new File(args.length > 0 ? args[0] : "server.properties")); //$NON-NLS-1$
		StandIn standIn = new StandIn(settings);
		log(String.format("Debug server stand-in: CICS port 127.0.0.1:%d, web front http://127.0.0.1:%d, %d sample programs in %s", //$NON-NLS-1$
				standIn.getCICSPort(), standIn.getHTTPPort(), standIn.host.programs.size(), standIn.host.protsym));
	}
}

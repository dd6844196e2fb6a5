package com.ca.intertest.server;

//
// Interface between the Monitors and Recorders
// and our batch server.
//
public class BatchConnection extends Connection {

	static String cacopyright = "Copyright (c) 2016 Example Corp";

	/**
	 * Labels the service "Batch". Host, port and connect timeout come from the server element
	 * through the base constructor.
	 */
	public BatchConnection(final ServerElement serv) {
		super(serv, "Batch");
	}

}

/*
 * Starts a CICS debug session in two stages. connect opens a connection, then signs on, sends init
 * and an INQSYS query over a fresh connection, and copies the reported version, AFloat and
 * wide-register settings into the session. launch then posts a snapshot and the breakpoint queue
 * over the connection and tells session listeners.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.server.CICSConnection;
import com.ca.intertest.server.CICSServer;
import com.ca.intertest.server.Connection;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.INQSYSMessage;
import com.ca.intertest.tools.INQSYSResponseMessage;
import com.ca.intertest.tools.ITException;

/**
 * Sets up and launches a CICS debug session.
 */
public class DebugCICSSessionSetup extends DebugSessionSetup {
	static String cacopyright = "Copyright \u00A9 2016 Example Corp";
	/**
	 * Constructor.
	 * <p>
	 * @param session
	 * @throws ITException
	 * @throws Exception 
	 */
	public DebugCICSSessionSetup(debugSession session) throws ITException, Exception {
		super(session);
	}

	/**
	 * Runs inside the DebugSessionSetup constructor; it is true only when the sign-on exchange
	 * ends with error level zero.
	 */
	protected boolean connect() {
		try {
			connection = new CICSConnection((CICSServer)server, session);
			connection.connect(false);

			// setSessionInfo may replace connection with a new CICSConnection for the debug
			// server, and launch later posts over that one.
			CVMO response = setSessionInfo();
			if (response.getErrorLevel() == 0)
				return true;

			return false;
		}
		catch(Exception e) {
		    Logger.loggit(e);
		}

		return false;
	}

	/**
	 * @return int
	 */
	public int launch() throws Exception {
		// Never changes, so launch returns zero whenever it completes.
		int rc = 0;

		session.setDebug();
		session.postSnapshot(null, false);

		session.buildBreakpointQueue();
		// Now send the commands
		session.post(connection);

		// This CVMI holds only the init message and is not sent; it just carries the start to
		// listeners inside the debug event.
		cvmi = new CVMI();
		cvmi.addMessage(new InitMessage(session));
		debugEvent event = new debugEvent(cvmi,null);
		session.fireDebugMessageListeners(event);

		return rc;
	}

	/**
	 * Signs on and queries the system information of the debug server.
	 * <p>
	 * @return CVMO
	 */
	private CVMO setSessionInfo() {
		CVMO cvmo = new CVMO();
		CVMI cvmi = new CVMI();

		try {
			cvmi.addMessage(new SignonMessage((CICSServer)session.getDebugServer()));
			cvmi.addMessage(new InitMessage(session));
			cvmi.addMessage(new INQSYSMessage());

			ServerElement sServer = session.getDebugServer();
			if (sServer != null && sServer instanceof CICSServer)
				connection = new CICSConnection( (CICSServer) sServer, session);

			// The response is kept only when the connection connects; otherwise the empty CVMO
			// made at the start is returned.
			if (connection != null && connection.connect(true))  {
				cvmo = connection.process(cvmi);
				connection.disconnect(true);

				if (cvmo.getErrorLevel() == 0) {
					for(DebugMessage message: cvmo.getMessages()) {
						// 48: INQSYS response
						if(message.getMessageID() == 48) {
								INQSYSResponseMessage inqmsg = (INQSYSResponseMessage) (Object) message;
								session.setVersion(inqmsg.getSystemVersion());
								session.setAFloat(inqmsg.isAFloat());
								session.setWideRegs(inqmsg.isWideRegs());
						}
					}

					return cvmo;
				}

				Connection.displayError(cvmo, Messages.DebugCICSSessionSetup_0);
			}
		}
		catch(Exception e) {
			Logger.loggit(e);
		}

		return cvmo;
	}
}

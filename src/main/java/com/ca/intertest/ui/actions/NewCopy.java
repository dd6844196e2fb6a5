/*
 * Sends a new copy request for one named program to the CICS server of a debug session and warns
 * the user about the outcome. run opens a CICSConnection and checks its error level. If that level
 * is zero, it sends one CVMI batch holding sign-on, init and newcopy request messages. An
 * error-free reply goes to processCVMO; a connection or reply error is shown to the user, and any
 * exception is logged.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.Logger;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.InitMessage;
import com.ca.intertest.debug.SignonMessage;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.CICSConnection;
import com.ca.intertest.server.CICSServer;
import com.ca.intertest.server.Connection;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.NewcopyRequestMessage;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class NewCopy {
	
	String program = "";
	private final debugSession session;
	private final Shell shell;
	private CICSConnection connection;

	/**
	 * Constructs NewCopy command.
	 * @param shell shell
	 * @param session debugSession
	 * @param program program name
	 */
	public NewCopy(Shell shell, debugSession session, String program) {
		this.program = program;
		this.session = session;
		this.shell = shell;
	}
	
	/**
	 * Executes new copy operation in CICS.
	 */
	public void run() {
		// The cast assumes the session's debug server is a CICSServer.
		CICSServer server = (CICSServer) session.getDebugServer();

		connection = new CICSConnection(server, session);

		CVMO cvmo = null;
		try {
			connection.connect(false);
			// A nonzero error level after connecting skips the request and shows a warning with
			// that level and the connection's message.
			if (connection.getErrorLevel() == 0) {
				CVMI cvmi = new CVMI();
				NewcopyRequestMessage msg = new NewcopyRequestMessage();
				msg.setProgram(program);
				// The batch is built in order: sign-on, session init, then the newcopy request.
				cvmi.addMessage(new SignonMessage(server));   
				cvmi.addMessage(new InitMessage(session)); 
				cvmi.addMessage(msg); 

				cvmo = connection.process(cvmi);
				if (cvmo.getErrorLevel() == 0) {
					processCVMO(cvmo);
				} else {
					Connection.displayError(cvmo,com.ca.intertest.common.Messages.NewCopy_1);
				}
			} else {
				String msg = String.format(com.ca.intertest.common.Messages.NewCopy_2, 
						connection.getErrorLevel(),connection.getErrorMessage());
				MessageDialog.openWarning(shell, com.ca.intertest.common.Messages.NewCopy_3, msg);
			}
			connection.disconnect();
		} catch (Exception e) {
			Logger.loggit(e);
		}
	}
	
	/**
	 * Warns the user about every reply message other than message 18.
	 * @param cvmo reply from the server
	 */
	protected void processCVMO(CVMO cvmo) {
		// Each reply message whose ID is not 18 opens its own warning, so two such messages give
		// two dialogs; messages with ID 18 pass silently.
		for (DebugMessage message : cvmo.getMessages()) {
			switch (message.getMessageID()) {
			case 18:
				break;
			default:
				String msg = String.format(com.ca.intertest.common.Messages.NewCopy_4);
				MessageDialog.openWarning(shell, com.ca.intertest.common.Messages.NewCopy_3 , msg);
			}
		}
	}
}

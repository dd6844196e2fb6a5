/*
 * Builds and sends the batch debug start request, made of an init message, one GDSN message per
 * protsym dataset and the monitored breakpoint messages. It then reports success to session
 * listeners or undoes the debug state.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.server.BatchConnection;
import com.ca.intertest.server.Connection;
import com.ca.intertest.tools.GDSNMessage;
import com.ca.intertest.tools.ITException;

/**
 * Sets up and launches a batch debug session.
 */
public class DebugBatchSessionSetup extends DebugSessionSetup {
	static String  cacopyright = "Copyright \u00A9 2016 Example Corp";
	/**
	 * Constructor.
	 * <p>
	 * @param session
	 * @throws ITException
	 * @throws Exception 
	 */
	public DebugBatchSessionSetup(debugSession session) throws ITException, Exception {
		super(session);
	}

	/**
	 * Called from the DebugSessionSetup constructor, before this class's constructor body runs;
	 * returning false makes that constructor throw.
	 */
	protected boolean connect() {
		boolean result = false;

		try {
			connection = new BatchConnection(server);
			result = connection.connect(true);
		}
		catch(Exception e) {
		    Logger.loggit(e);
		}
		return result;
	}

	public int launch() throws Exception {
		int rc = -1;

		cvmi = new CVMI();

		session.setDebug();
		// Add the init message first
		cvmi.addMessage(new InitMessage(session));

		// add any protsym text
		for(String item : ((debugBatchSession)session).getProtsymlist()) {
			GDSNMessage msg = new GDSNMessage();
			msg.setDSName(item);
			cvmi.addMessage(msg);
		}

		// Size before breakpoints are added; if buildMonitoredList adds nothing, launch throws, so
		// at least one monitored item is required.
		int count = cvmi.size();

		// Add any rbp's
		session.buildBreakpointQueue();
		session.getQueue().buildMonitoredList(cvmi);

		if (cvmi.size() == count)
			throw new ITException(Messages.DebugBatchSessionSetup_0);

		// Now send the commands
		CVMO cvmo = connection.process(cvmi);
		Connection.displayError(cvmo, Messages.DebugBatchSessionSetup_1);

		rc = connection.getErrorLevel();

		connection.disconnect();

		// Only error level zero announces the start with the sent CVMI; any other level calls
		// resetDebug to undo setDebug.
		if(rc == 0)	{
			debugEvent event = new debugEvent(cvmi, null);
			session.fireDebugMessageListeners(event);
		}
		else {
			session.resetDebug();
		}

		return rc;
	}
}

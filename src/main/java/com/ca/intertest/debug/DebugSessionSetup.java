package com.ca.intertest.debug;

import com.ca.intertest.common.Messages;
import com.ca.intertest.server.Connection;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.tools.ITException;

/**
 * Base class for setting up and launching a debug session.
 */
public abstract class DebugSessionSetup {
	static final String  cacopyright = "Copyright (c) 2016 Example Corp";
	protected debugSession session;
	protected ServerElement server;
	/**
	 * Stays null until a subclass's connect() sets it.
	 */
	protected Connection connection = null;
	protected CVMI cvmi;

	protected static final String CICS_SERVER= Messages.DebugSessionSetup_1;
	protected static final String BATCH_SERVER= Messages.DebugSessionSetup_2;
	protected static final String FILE_SERVER= Messages.DebugSessionSetup_3;

	/**
	 * Constructor.
	 * <p>
	 * @param session
	 * @throws ITException
	 * @throws Exception 
	 */
	public DebugSessionSetup(debugSession session) throws ITException, Exception{
		this.session = session;
		this.server = session.getDebugServer();
		String message;

		if(server == null) {
			// The message names the kind of server that is missing.
			message = String.format(Messages.DebugSessionSetup_4,session.isCICS() ? CICS_SERVER : BATCH_SERVER);
			throw new ITException(message);
		}

		// If this is a CICS session, make sure we have a file server to deal with it.
		if (session.isCICS() && session.getFileServer() == null)
		{
			message = String.format(Messages.DebugSessionSetup_4,FILE_SERVER);
			throw new ITException(message);
		}

			// connect() runs from this constructor before subclass instance fields are
			// initialized, so an override must not rely on them.
			if(!connect()) {
				throw new ITException(String.format(Messages.DebugSessionSetup_6,server.getName()));
		}

	}

	protected abstract boolean connect();

	/**
	 * @return int
	 * @throws Exception 
	 */
	public abstract int launch() throws Exception;
}

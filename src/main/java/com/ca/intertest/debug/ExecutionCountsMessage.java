/*
 * Builds the submessage that turns execution counts on or off for a debug session or one of its
 * files. For a file the program name is set. CICS sessions also get user and terminal IDs, and a
 * file's own setting wins; batch sessions always use the session-wide setting.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.tools.ITException;

public class ExecutionCountsMessage extends com.ca.intertest.tools.ExecutionCountsMessage {
	static final String cacopyright = "Copyright \u00A9 2016 Example Corp";
	public ExecutionCountsMessage() {
		super();
	}
	public ExecutionCountsMessage(IDebug resource) {
		this();
		boolean enable = false;
		debugFile file = null;
		debugSession session;
		if(resource instanceof debugFile) {
			file = (debugFile) resource;
			session = file.getSession();
			setProgram(file.getName());
		}
		else {
			session = (debugSession) resource;
		}

		if(session.isCICS()) {
			setUserId(((debugCICSSession)session).getUserID());
			setTermId(((debugCICSSession)session).getTermID());
			enable = (file != null) ? file.isExecutionCount() : session.isExecutionCount();
		}
		else {
			enable = session.isExecutionCount();

		}

		try {
			// 1 enables, 2 disables execution counts
			setSubmessageID((enable)?(short) 1:(short) 2);
		} catch (ITException e) {
		    Logger.loggit(e);
		}
	}
}

/*
 * Adds a CICS-specific step to the shared socket exchange in Connection: replies are read as
 * usual, but a reply made of a single SynchronizeMessage is answered at once with a SynchSymbolic2
 * result, and the server's answer to that is returned. Which SynchSymbolic2 form is used depends
 * on monitorNames, which processComposite rebuilds from a composite request and resetMonitorNames
 * clears.
 */
package com.ca.intertest.server;

import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.SynchSymbolic2;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.CSect;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.GetCompositeMessage;
import com.ca.intertest.tools.SynchronizeMessage;

import java.util.ArrayList;

//
// Interface between the debuggers, the Monitors, 
// Recorders and the CICSserver.
//
public class CICSConnection extends Connection {
	static String cacopyright = "Copyright (c) 2016 Example Corp";
	private debugSession session;
	private debugFile file;
	/**
	 * Filter from the last composite request; null means no filter, so every program is treated as
	 * listed.
	 */
	private ArrayList<String> monitorNames = null;

	public CICSConnection(final CICSServer server, final debugSession debugSession) {
		super(server, "CICS");
		this.session = debugSession;
	}

	@Override
	protected CVMO ReadIn() throws Exception {
		// Only a reply holding exactly one message is examined; larger replies pass through
		// untouched.
		CVMO theOutput = super.ReadIn();
		if (theOutput.size() != 1) {
			return theOutput;
		}
		DebugMessage message = theOutput.getMessage(1);
		if (message instanceof SynchronizeMessage) {
			final SynchSymbolic2 symb;
			// Programs in the list, or any program when no list is set, use the default form; all
			// others pass false.
			if ((monitorNames != null 
						&& monitorNames.contains(((SynchronizeMessage)message).getProgram())
					)
					|| monitorNames == null
			) {
				symb = new SynchSymbolic2((SynchronizeMessage) message, session, file);
			}
			else {
				symb = new SynchSymbolic2((SynchronizeMessage) message, session, file, false);
			}
			// The synchronize answer goes back out through process, and the server's reply to it
			// replaces the original reply.
			return process(symb.synchronizeFile());
		}
		else {
			return theOutput;
		}
	}
	public debugFile getFile() {
		return file;
	}
	public void setFile(final debugFile file2) {
		this.file = file2;
	}
	
	public CVMO processComposite(CVMI theInput) {
		if(monitorNames == null) { 
			// The request's last message must be a GetCompositeMessage, or the cast throws; only
			// CSects with an empty comment are kept as monitor names.
			monitorNames = new ArrayList<>( ((GetCompositeMessage)theInput.getLastMessage()).getCSects().size() );
		}
		else {
			monitorNames.clear();
			monitorNames.ensureCapacity(((GetCompositeMessage)theInput.getLastMessage()).getCSects().size());
		}
		for (CSect cs : ((GetCompositeMessage)theInput.getLastMessage()).getCSects()  ) {
			if (cs.getComment().length() == 0) {
				monitorNames.add(cs.getMonitorName());
			}
		}
		
		return process(theInput);
	}
	public void resetMonitorNames() {
		monitorNames = null;
	}
}

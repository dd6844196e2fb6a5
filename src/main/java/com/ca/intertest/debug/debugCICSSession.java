package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Snapshot;
import com.ca.intertest.server.CICSConnection;
import com.ca.intertest.server.CICSServer;
import com.ca.intertest.server.Connection;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.tools.BreakpointMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.FileType;
import com.ca.intertest.tools.GUEXIMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.PUEXIMessage;
import com.ca.intertest.tools.TerminateSessionMessage;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * A CICS debug session contains miscellaneous methods to interact with the server.
 * 
 */
public class debugCICSSession extends debugSession {
	String cacopyright = "Copyright \u00a9 2016 Example Vendor";
	/** UEXITList */
	protected final ArrayList<String> list = new ArrayList<String>();
	
	public debugCICSSession(IProject res, Debug dbg) throws ITException, CoreException {
		super(res, dbg);
		// The session listens to its own events so outgoing CVMI and incoming CVMO are recorded in
		// the trace.
		this.addDebugListener(this);
	}

	protected QueueBreakpoints getQueue() {
		if (this.queue == null) this.queue = new CICSQueueBreakpoints(this);
		return this.queue;
	}

	public boolean isBatch() {
		return false;
	}
	
	public boolean isCICS() {
		return true;
	}

	/**
	 * Called when this session ends.
	 * Do not call this method; there should be no need to do so.
	 * Unsets any remaining breakpoints on monitored programs.
	 */
	public void endSession() {
		// Unsetting happens only while debugging. resetDebug runs after the unset messages have
		// been sent.
		if (this.isDebugging()) {
			this.sendUnsetBreakpointsMessages();
			this.resetDebug();
		}
	}

	/**
	 * Fires a terminate message to the session listeners and to every monitored file's listeners,
	 * so views react as if the server ended the session. Nothing is sent to the server.
	 */
	public synchronized void suspendSession() {
		if (this.isDebugging()) { // if still debugging
			CVMI cvmi = new CVMI();
			    cvmi.addMessage(new TerminateSessionMessage());
			debugEvent event = new debugEvent(cvmi, null);
			this.fireDebugMessageListeners(event);
			// fire monitors also
			for (debugFile file : this.getMonitored(true)) {
				file.fireDebugMessageListeners(event);
			}
			this.resetDebug();
		}
	}

	/**
	 * Sends an unset message for each breakpoint of each monitored file to the server.
	 */
	public void sendUnsetBreakpointsMessages() {
		CVMI cvmi = new CVMI();
		try {
			cvmi.addMessage(new SignonMessage((CICSServer)this.getDebugServer()));
			cvmi.addMessage(new InitMessage(this));
			for (debugFile file : this.getMonitored(true)) {
				if (file.exists()) {
					for (BreakpointMarker breakpoint : file.getBreakpointmarkers()) {
						// Each breakpoint has its own try, so one marker that cannot build an
						// unset message is logged and the rest are still processed.
						try {
							// must be an un-set!
							for (BreakpointMessage message : BreakpointMessageFactory.getUnsetBPMessage(breakpoint)) {
								cvmi.addMessage(message);
							}
							// The ID is zeroed even though the server reply is never read, so the
							// marker counts as unset locally whether or not the send succeeds.
							breakpoint.setBreakpointID(0);
						} catch (Exception e) {
							Logger.loggit(e);
						}
					}
				}
			}
			// Two messages are always added first, signon then init, so more than two means at
			// least one unset breakpoint message was queued; otherwise no connection is opened.
			if (cvmi.size() > 2) { // more than signon and init
				Connection connection = null;
				ServerElement sElement = this.getDebugServer();
				if (sElement != null && sElement instanceof CICSServer) {
					connection = new CICSConnection((CICSServer)sElement, this);
				}
				if (connection != null && connection.connect(true)) {
					connection.process(cvmi); // CVMO is not processed
					connection.disconnect(true);
				}
			}
		} catch (Exception e) {
			Logger.loggit(e);
		}
	}

	/**
	 * Returns the UEXITList
	 * 
	 * @param force - force re-load
	 * @return String[] UEXITList
	 */
	public String[] getUEXIT(boolean force) {// cached unless empty or forced
		// The list is reloaded when it is empty as well as when forced, so an empty server answer
		// leads to a new server request on every call.
		if (this.list.size() == 0 || force) {
			this.list.clear();
			// loadUEXIT only writes into the store. The list is then rebuilt from the stored
			// value, which may be one left from an earlier load if this load failed quietly.
			this.loadUEXIT(); // get from server
			 String items = this.store.getString("UEXIT");
			 if (items != null) {
				String[] itemlist = items.split(";"); //$NON-NLS-1$
				for (String item : itemlist) {
					 String[] args = item.split("="); //$NON-NLS-1$
					if (args.length == 2) {
						 // The stored value has the form "name=index;name=index". The index
						 // decides the slot, so "A=2" on an empty list gives [null, null, A]. A
						 // non-numeric index throws NumberFormatException to the caller.
						 int ix = Integer.parseInt(args[1]);
						// The list is padded with nulls up to the index, so gaps between indexes
						// show up as null entries in the returned array.
						while (ix >= this.list.size()) {
							this.list.add(null);
						}
						this.list.set(ix, args[0]);
					}
				}
			}
		}
		return this.list.toArray(new String[this.list.size()]);
	}
	
	/**
	 * Pulll the permissable UEXITList from the CICS subsystem.
	 * Stored in private store
	 */
	private void loadUEXIT() {
	
		try {
			 CICSConnection connection = new CICSConnection((CICSServer)this.getDebugServer(), this);
			connection.connect(false);
			CVMI cvmi = new CVMI();
			try {
				cvmi.addMessage(new SignonMessage((CICSServer)this.getDebugServer()));
			} catch (ITException e) {
				// If the signon cannot be built, the method returns with the connection still
				// open, before disconnect is reached.
				return;
			}
			cvmi.addMessage(new GUEXIMessage());
			 CVMO cvmo = connection.process(cvmi);
			if (connection.getErrorLevel() == 0) {
				 // Index 1 is the reply that follows the signon reply at index 0. Any other
				 // message type there leaves the stored list unchanged.
				 DebugMessage msg = cvmo.getMessage(1);
				if ((Object)msg instanceof PUEXIMessage) {
					PUEXIMessage message = (PUEXIMessage)(Object)msg;
					this.store.setValue("UEXIT", message.getUEXIList());
				}
			} else {
				 Connection.displayError(cvmo, Messages.debugCICSSession_2); 
			}
			connection.disconnect();
		} catch (Exception e) {
			// don't kill everything over this (not logged)
		}
	}


	public boolean isDataMonitor() {
		return false;
	}

	public void setDataMonitor(boolean go) {
		//not allowed
	}

	public void setExecutionCount(boolean go) {
		//not allowed
	}

	public boolean isStatementTrace() {
		return false;
	}

	public void setStatementTrace(boolean go) {
		//not allowed
	}

	public boolean isExecutionCount() {
		return false;
	}

	public void debugEventOccured(debugEvent event) {
		 Object obj = event.getSource();
		if (obj instanceof CVMI) {
			this.setTraceInfo((CVMI)obj);
		} else if (obj instanceof CVMO) {
			this.setTraceLog((CVMO)obj);
		}
	}

	/**
	 * Add project breakpoints and monitors to PC queue.
	 * 
	 */
	public void buildBreakpointQueue() {
		//RBP breakpoints.
		try {
			// A failure while adding RBP breakpoints is logged and does not stop the monitors from
			// being added.
			this.addRBPBreakpoints();
		} catch (Exception e) {
			Logger.loggit(e);
		}

		// Add monitors for the monitored files
		for (debugFile file : this.getMonitored(true)) {
			try {
				// Every monitored file is marked entered, sub-modules included, before the monitor
				// is added.
				file.setEntered(true);
				if (file.isSubModule()) {
					// skip separately compiled modules
				} else {
					addMonitor(file);
				}
			} catch (Exception e) {
				Logger.loggit(e);
			}
		}
	}
	
	/**
	 * Return the project type. 
	 */
	public String getType() {
		return "CICS".toLowerCase();
	}

	/**
	 * Sets the debug session to start debugging.
	 * Resets the IDs of all the breakpoint markers.
	 * 
	 */
	public void setDebug() {
		this.debugging = true;
		// Every breakpoint ID is cleared when debugging starts, so no ID from an earlier session
		// is used in unset messages.
		for (debugFile file : this.debugfiles.values()) {
			if (file.getResource().exists()) {
				for (BreakpointMarker breakpoint : file.getBreakpointmarkers()) {
					breakpoint.setBreakpointID(0);
				}
			}
		}
	}

	/**
	 * Send a disabling monitor message for each monitored file and reset the IDs of
	 * its breakpoints.
	 * 
	 */
	public void sendUnsetMonitorMessages() {
		CVMI cvmi = new CVMI();
		try {
			cvmi.addMessage(new SignonMessage((CICSServer)this.getDebugServer()));
			cvmi.addMessage(new InitMessage(this));
			for (debugFile file : this.getMonitored(true)) {
				if (file.exists()) {
					// monitor
					 MonitorMessage message = new MonitorMessage(file);
					// disable
					message.setEnabled(false);
					
					// Sub-modules get no disable message, matching buildBreakpointQueue, which
					// adds no monitor for them, but their breakpoint IDs are still reset.
					if (file.isSubModule()) {
						// do nothing
					} else {
						cvmi.addMessage(message);
					}
					
					for (BreakpointMarker breakpoint : file.getBreakpointmarkers()) {
						breakpoint.setBreakpointID(0);
					}
				}
			}
			if (cvmi.size() > 2) { // more than signon and init
				Connection connection = null;
				ServerElement sElement = this.getDebugServer();
				if (sElement != null && sElement instanceof CICSServer) {
					connection = new CICSConnection((CICSServer)sElement, this);
				}
				if (connection != null && connection.connect(true)) {
					connection.process(cvmi); // CVMO is not processed
					connection.disconnect(true);
				}
			}
		} catch (Exception e) {
			Logger.loggit(e);
		}
	}

	/**
	 * Post the snapshot to the server
	 * 
	 * @param snapshot Snapshot
	 * @param monitor boolean - is this part of turning monitors on/off
	 */
	public void postSnapshot(Snapshot snapshot, boolean monitor) {
		// A null snapshot means the session's own snapshot is used. If there is none, nothing is
		// sent.
		if (snapshot == null) {
			snapshot = this.getSnapshot();
			if (snapshot == null) { // No monitored snapshot exists
				return;
			}
		}
		CVMI cvmi = new CVMI();
		try {
			cvmi.addMessage(new SignonMessage((CICSServer)this.getDebugServer()));
			cvmi.addMessage(new InitMessage(this));
			// Passes the caller's monitor flag, so setting nodes are skipped when turning
			// monitors on/off.
			this.buildCVMI(cvmi, snapshot, monitor);
			if (cvmi.size() > 2) { // more than signon and init
				// Use this connection to process the CVM
				Connection connection = null;
				ServerElement sElement = this.getDebugServer();
				if (sElement != null && sElement instanceof CICSServer) {
					connection = new CICSConnection((CICSServer)sElement, this);
				}
				if (connection != null && connection.connect(true)) {
					// Ignore CVMO
					connection.process(cvmi);
					connection.disconnect(true);
				}
			}
		} catch (Exception e) {
			Logger.loggit(e);
		}
	}

	/**
	 * Build the CVM (which can then be sent to the server).
	 * 
	 * @param cvmi CVMI
	 * @param snapshot snapshot node
	 * @param monitor boolean - is this part of turning monitors on/off
	 */
	private void buildCVMI(CVMI cvmi, Snapshot snapshot, boolean monitor) {

		 FileType filetype = snapshot.getFiletype();
		switch (snapshot.getSnapshottype()) {
			case SETTING:
				// settings are skipped when turning monitors on/off
				if (!monitor) {
					DebugMessage message = null;
					 Snapshot parent = snapshot.getParent();
					 // Settings directly under the session node have no program, so an empty
					 // program name is sent; otherwise the parent's name is the program.
					 String name = (parent.getSnapshottype() == Snapshot.SnapshotType.SESSION) ? "" // $NON-NLS-1$
							: parent.getName();
					 String markername = snapshot.getName();
					// The exact RBP name has to be checked before the general
					// "com.ca.intertest.breakpoint" prefix, because that prefix would also match
					// it.
					if (markername.equals("com.ca.intertest.breakpoint.rbp")) { // $NON-NLS-1$
						// RBP
						 RequestBreakpointMessage RBPMessage = new RequestBreakpointMessage(snapshot.getID());
						RBPMessage.setFiletype(filetype);
						RBPMessage.setEnabled(false);
						RBPMessage.setProgram(name);
						message = RBPMessage;
					} else if (markername.startsWith("com.ca.intertest.breakpoint")) { // $NON-NLS-1$
						// breakpoints
						 UnsetBreakpointMessage UBPMessage = new UnsetBreakpointMessage();
						UBPMessage.setBreakpointID(snapshot.getID());
						UBPMessage.setEnabled(false);
						UBPMessage.setProgram(name);
						// An ID of 0 marks a breakpoint that was never set on the server, so no
						// unset message is sent for it.
						if (UBPMessage.getBreakpointID() != 0) {
							message = UBPMessage;
						} else {
							// BP ignored
						}
					} else if (markername.equals("com.ca.intertest.monitor")) { // $NON-NLS-1$
						// monitor 
						 UnsetBreakpointMessage UBPMessage = new UnsetBreakpointMessage();
						UBPMessage.setBreakpointID(snapshot.getID());
						UBPMessage.setEnabled(false);
						UBPMessage.setProgram(name);
						if (UBPMessage.getBreakpointID() != 0) {
							message = UBPMessage;
						} else {
							// Monitor ignored
						}
					}
					if (message != null) {
						cvmi.addMessage(message);
					}
				}
				break;
			default:
				break;
		}
		// Children are walked on every node type, so settings nested at any depth under the
		// snapshot are collected.
		for (Snapshot item : snapshot.getChildren()) {
			this.buildCVMI(cvmi, item, monitor);
		}
	}

	/**
	 * Returns false to indicate no initial breakpoint.
	 * @see com.ca.intertest.debug.debugSession#hasInitialBreakpoint()
	 */
	public boolean hasInitialBreakpoint() {
		// always false for CICS
		return false;
	}

	/**
	 * Capture the change event. 
	 * @param event PreferenceChangeEvent
	 */
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
	// nothing to do
	}

	/**
	 * Return whether the userid/termid are entered as required.
	 * See @see com.ca.intertest.debug.debugSession#isDataMonitorOK()
	 */
	public boolean isDataMonitorOK() {
		// can't be both ANY
		return !(this.getUserID().startsWith(".") && this.getTermID().startsWith(".")); // $NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Return userid or ".ANY"
	 * @return String userid
	 */
	public String getUserID() {
		 String value = this.store.getString("userid");
		if (value == null || value.length() == 0) {
			value = ".ANY"; // $NON-NLS-1$
		}
		return value;
	}

	/**
	 * Return termid or ".ANY"
	 * @return String termid
	 */
	public String getTermID() {
		 String value = this.store.getString("termid");
		if (value == null || value.length() == 0) {
			value = ".ANY"; // $NON-NLS-1$
		}
		return value;
	}
	
	/**
	 * Return the project debug type.
	 * See @see com.ca.intertest.debug.debugSession#getProjectType()
	 */
	public String getProjectType() {
		return "CICS";
	}
}

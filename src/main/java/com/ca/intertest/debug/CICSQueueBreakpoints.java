/*
 * Sends queued debugger work to a CICS debug server while the session is debugging. post() walks
 * the monitored files, sends a monitor request for each one, then drains the queued breakpoint,
 * execution-count, trace, data-monitor and option messages into the same CVMI through
 * buildMessages(). Every request begins with the two header messages, sign-on then init, and is
 * sent only when it holds more than those two. Each reply CVMO goes to postbreakpoints together
 * with its request. A monitor reply carrying a composite map (ID 41) opens a setup wizard;
 * otherwise getsynchroInfo fetches symbolic synchronisation over a reopened connection. The header
 * array and the connection field are shared by all of these methods.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.server.CICSConnection;
import com.ca.intertest.server.CICSServer;
import com.ca.intertest.server.Connection;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.tools.BreakpointMessage;
import com.ca.intertest.tools.CompositeListMessage;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.SynchSymbolicMessage;
import com.ca.intertest.tools.SynchronizeMessage;
import com.ca.intertest.wizards.CompositeSetupPage;
import com.ca.intertest.wizards.CompositeSetupWizard;
import com.ca.intertest.wizards.IntertestWizardDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/**
 * Specialises QueueBreakpoints for CICS servers and drains the queues it holds (rbpmap, bkpts,
 * counts, traces, datamonitor, monitoroptions, monitors).
 */
public class CICSQueueBreakpoints extends QueueBreakpoints
{
	/*
	********************************************************************
	*                Module specification 
	********************************************************************
	*/
	static String cacopyright = "Copyright \u00a9 2016 Example Vendor";
	/**
	******************************************************************* 
	*                Module data
	*******************************************************************
	*/
	private DebugMessage[] header = new DebugMessage[2];
	/**
	 * Replaced in post() whenever the session's debug server is a CICSServer. processMonitored,
	 * processComposite and getsynchroInfo use it as post() left it, so they run only after post()
	 * has set it.
	 */
	private CICSConnection connection = null;
	/**
	 ******************************************************************
	 *
	 *        Module: CICSQueueBreakpoints() 
	 *          Desc: Constructor
	 *         Input: session -- debug session
	 *
	 ******************************************************************
	*/
	public CICSQueueBreakpoints(debugSession session)
	{
		super(session);
	}
	/**
	 ******************************************************************
	 *
	 *        Module: post() 
	 *          Desc: process messages 
	 *        Output: connection is updated with remote
	 *
	 ******************************************************************
	*/
	@Override
	protected synchronized void post() throws Exception
	{
		/*
		***************************************************************
		*                Local Data
		***************************************************************
		*/
		if (session.isDebugging())
		{
		// One cvmi serves every request in this call. setMessages(header) before each build puts
		// the two header messages back at its start.
		CVMO cvmo = new CVMO();
		CVMI cvmi = new CVMI();
		
		// Slot 0 is the sign-on for the debug server and slot 1 the init for the session;
		// getsynchroInfo reuses slot 0 on its own.
		header[0] = new SignonMessage((CICSServer)session.getDebugServer());
		header[1] = new InitMessage(session);
		/*
		***************************************************************
		*                Postit list
		***************************************************************
		*/
			ServerElement sElement = session.getDebugServer();
			// A new connection is built on each post() for a CICSServer; for any other server the
			// connection from an earlier post() is kept.
			if (sElement != null && sElement instanceof CICSServer)
			{
			 connection = new CICSConnection(((CICSServer) sElement), session);
			}	
			if (connection != null)
			{
				// Iterates over an array copy of monitors; the collection itself is emptied after
				// the loop.
				debugFile[] monitored = monitors.toArray(new debugFile[monitors.size()]);
				for (debugFile item : monitored)
				{
					// If connect(true) fails for a file, no monitor request is built for it, but
					// the queued breakpoint work below is still built for that pass.
					if (connection.connect(true))
					{
						connection.setFile(item);
						// isModule is tested first, so a file flagged both ways goes through
						// processMonitored; files that are neither get no monitor request.
						if (item.isModule())
						{
							cvmi.setMessages(header);
							processMonitored(item, cvmi);
						}
						else if (item.isMainModule())
						{
							cvmi.setMessages(header);
							processComposite(item,cvmi);
						}
					}
					// Queued work is flushed after each file. Breakpoints, counts and traces
					// queued by processMonitored or processComposite for that file therefore go
					// out in their own request.
					cvmi.setMessages(header);
					buildMessages(cvmi);
					// size() > 2 means something was added after the two header messages; a
					// request holding only the header is never sent.
					if (cvmi.size() > 2)
					{
						if (connection.connect(true))
						{
					        cvmo = connection.process(cvmi);
						    Connection.displayError(cvmo, Messages.CICSQueueBreakpoints_0);
						    connection.disconnect(true);
						    // The connection is closed before postbreakpoints gets the request and
						    // its reply together.
						    postbreakpoints(cvmi, cvmo);
						}
					}	
				}	
			}
			// After the loop, anything still queued goes out in one last request, for example when
			// no files were monitored.
			monitors.clear();
			cvmi.setMessages(header);
			buildMessages(cvmi);
			if (cvmi.size() > 2)
			{
				if (connection.connect(true))
				{
					cvmo = connection.process(cvmi);
					Connection.displayError(cvmo, Messages.CICSQueueBreakpoints_1);
					connection.disconnect(true);
					postbreakpoints(cvmi,cvmo);
				}
			}	
		}	
	}
	/**
	 ******************************************************************
	 *
	 *        Module: processComposite() 
	 *          Desc: process composite
	 *         Input: file -- file
	 *		          cvmi
	 *        Output: 
	 *
	 ******************************************************************
	*/
	private void processComposite(debugFile file, CVMI cvmi)
	{
	// Any exception is logged and swallowed, so post() goes on with the next monitored file.
	try
	{
		/*
		***************************************************************
		*                Local Data
		***************************************************************
		*/
		CVMO cvmo = new CVMO();
		boolean result = true;
		/*
		***************************************************************
		*                Monitor
		***************************************************************
		*/
	    if (file.isMonitor())
		{
			// When monitoring is on, the standard composite wizard is scheduled on the SWT UI
			// thread with asyncExec. This method returns before the user answers, and this branch
			// sends nothing itself.
			final debugFile dbFile = file;
	    	CompositeSetupWizard wizard = new CompositeSetupWizard(dbFile, CompositeSetupPage.CompositeType.STANDARD, null, false);
	        final IntertestWizardDialog dialog = new IntertestWizardDialog(null, wizard);
	    	Display.getDefault().asyncExec(new Runnable() {

	    		@Override
	    		public void run() 
	       		{
	    			dialog.create();
	                // On OK, the setup is applied to the file and to every monitored file whose
	                // name starts with its prefix. On cancel, monitoring is switched off for the
	                // file.
	                boolean result = dialog.open() == IntertestWizardDialog.OK;                
	        		if (result)
	        		{
						   /*
						   *************************************************************
						   * Check for others in composite
						   *************************************************************
						   */
				            ArrayList<debugFile> files = new ArrayList<debugFile>();
			                files.add(dbFile);
			                String prefix = dbFile.getPrefix();
			                for (debugFile item : session.getMonitored(true))
			                {
			                	if (item.getName().startsWith(prefix))
				                	files.add(item);
			                }
			                /*
			                *************************************************************
			                * Update what we have
			                *************************************************************
			                */
			                for (debugFile item : files)
			                {
			                	// The flag is read after the dialog closes, so the wizard's
			                	// outcome decides whether each file in the group is marked entered
			                	// or has its breakpoints cleared.
			                	if (dbFile.isMonitor())
			                		item.setEntered(dbFile.isMonitor());
			                	else
			                		CICSQueueBreakpoints.this.clearBreakpoints(item);
			                }
	        		}
	        		else
	        			dbFile.setMonitor(false, false);
	       		}});
		}
		else
		{
		/*
		***************************************************************
		* Send main module
		***************************************************************
		*/
	 	    cvmi.addMessage(new MonitorMessage(file));
		    // With monitoring off, the main module's monitor request (header plus MonitorMessage)
		    // is sent at once on the connection that post() opened.
		    cvmo = connection.process(cvmi);
		    Connection.displayError(cvmo, Messages.CICSQueueBreakpoints_2);
		    connection.disconnect(true);
			// An error level below 8 counts as success. For example, level 4 keeps monitoring,
			// while level 8 or more switches monitoring off for the file.
			result = (cvmo.getErrorLevel() < 8);
		    if (result)
		    {
			   /*
			   *************************************************************
			   * Check for others in composite
			   *************************************************************
			   */
	            ArrayList<debugFile> files = new ArrayList<debugFile>();
	            files.add(file);
	            String prefix = file.getPrefix();
	            for (debugFile item : session.getMonitored(true))
	            {
	            	if (item.getName().startsWith(prefix))
	                	files.add(item);
	            }
	            /*
	            *************************************************************
	            * Update what we have
	            *************************************************************
	            */
	            for (debugFile item : files)
	            {
	            	// On success, each file sharing the prefix is marked entered if the main file
	            	// is monitored; otherwise its breakpoints are cleared.
	            	if (file.isMonitor())
	            		item.setEntered(file.isMonitor());
	            	else
	            		clearBreakpoints(item);
	            }
		    }
		    else
		    	file.setMonitor(false, false);
		}        	
	}
	catch (Exception e)
	{
		Logger.loggit(e);
	}
	}
	/**
	 ******************************************************************
	 *
	 *        Module: processMonitored() 
	 *          Desc: process monitored
	 *         Input: file -- file
	 *		          cvmi
	 *        Output: 
	 *
	 ******************************************************************
	*/
	private void processMonitored(debugFile file, CVMI cvmi)
	{
	// The monitor message is added only when the file is monitored or is not a submodule, so an
	// unmonitored submodule sends just the header. Exceptions are logged so post() can continue.
	try
	{
		/*
		***************************************************************
		*                Build monitor message
		***************************************************************
		*/
		if (file.isMonitor() || !file.isSubModule())
	    	cvmi.addMessage(new MonitorMessage(file));
	    /*
	    ***************************************************************
	    *                Process an send message
	    ***************************************************************
	    */
	    CVMO cvmo = connection.process(cvmi);
	    Connection.displayError(cvmo, Messages.CICSQueueBreakpoints_3);
	    // Error levels below 8 are success, matching processComposite; 8 or higher switches
	    // monitoring off below.
	    if (cvmo.getErrorLevel() < 8)
	    {
    		if (file.isMonitor())
    		{
    		    // Non-program files never need synchronisation. A program counts as synched only
    		    // if the reply carries message 41; otherwise getsynchroInfo runs after the reply
    		    // loop.
    		    boolean synched = !file.isProgram();
	            for (DebugMessage msg : cvmo.getMessages())
	            {
	            	switch(msg.getMessageID())
	            	{
	            		case 41:
	            			/*
	            			*************************************************************
	            			* Process the composite map return -- empty is possible
	            			*************************************************************
	            			*/
	    	    		    processCompositeMap(msg, file);
	    	    		    // The composite map handler has already queued breakpoints for the
	    	    		    // group, so no separate synchronisation is fetched.
	    	    		    synched = true;
	            			break;
	            	}
	            }
			    /*
	            *************************************************************
			    * As a final step, get the synchro information, if we need to
			    *************************************************************
			    */
			    if (!synched)
			    	getsynchroInfo(file);
	           /*
	           *************************************************************
	           * Set breakpoints for the file
	           *************************************************************
	           */
	            addBreakpoints(file);
	    		// The execution count is queued with sub-ID 1. The data monitor is queued only
	    		// inside the statement-trace branch, and addDataMonitor checks trace again.
	    		// Everything queued here goes out in the flush post() performs after this returns.
	    		if (file.isExecutionCount())
	    			addExecutionCount(file, false, (short)1);
		    	if (file.isStatementTrace())
		    	{
					addStatementTrace(file, false);
					if (file.isDataMonitor())
						addDataMonitor(file, false);
		    	}
	            // Marks the file entered only after its breakpoints and options have been queued.
	            file.setEntered(file.isMonitor());

    		}
    		else
	           clearBreakpoints(file);
			// The connection is closed on both success paths; the failure path below closes it
			// too.
			connection.disconnect(true);
	    }
	    else
	    {
	    	// A reply at error level 8 or above switches monitoring off for the file without
	    	// queuing anything.
	    	file.setMonitor(false, false);
	    	connection.disconnect(true);
	    }
	}
	catch (Exception e)
	{
		Logger.loggit(e);
	}
	}
	/**
	 ******************************************************************
	 *
	 *        Module: processCompositeMap() 
	 *          Desc: process composite map
	 *         Input: msg -- from CICS
	 *		          file -- the file
	 *        Output: 
	 *
	 ******************************************************************
	*/
	private void processCompositeMap(DebugMessage msg, debugFile file)
	{ 
	// The cast relies on message ID 41 being decoded as a CompositeListMessage.
	final CompositeListMessage compmsg = (CompositeListMessage)msg;
    /*
    *************************************************************
    * Present a wizard dialog for user setup
    *************************************************************
    */
	boolean result = true;
	// Unlike processComposite, this preloaded-type wizard is given the getCSects() list from the
	// reply and is opened modally on the calling thread, so its result is used straight away.
	CompositeSetupWizard wizard = new CompositeSetupWizard(file, CompositeSetupPage.CompositeType.PRELOADED, compmsg.getCSects(), false);
    final IntertestWizardDialog dialog = new IntertestWizardDialog(null, wizard);
    dialog.create();
    // Cancelling leaves every file untouched, with nothing queued and no flags changed.
    result = (dialog.open() == IntertestWizardDialog.OK);
    /*
    *************************************************************
    * Check for others in composite
    *************************************************************
    */
	if (result)
	{
		   /*
		   *************************************************************
		   * Check for others in composite
		   *************************************************************
		   */
            ArrayList<debugFile> files = new ArrayList<debugFile>();
            files.add(file);
            String prefix = file.getPrefix();
            for (debugFile item : session.getMonitored(true))
            {
            	if (item.getName().startsWith(prefix))
                	files.add(item);
            }
            /*
            *************************************************************
            * Update what we have
            *************************************************************
            */
            for (debugFile item : files)
            {
            	// Every file in the prefix group takes the original file's monitor flag as its
            	// entered state.
            	item.setEntered(file.isMonitor());
            	// A failure while queuing for one file is logged, and the loop moves on to the
            	// next file.
            	try
            	{
	                addBreakpoints(item);
		    		if (file.isExecutionCount())
		    			addExecutionCount(file, false, (short)1);
			    	if (file.isStatementTrace())
			    	{
						addStatementTrace(file, false);
						// Data monitoring also needs session.isDataMonitorOK() here, so the
						// disallowed case is skipped without the log message that addDataMonitor
						// would write.
						if (file.isDataMonitor() && session.isDataMonitorOK())
							addDataMonitor(file, false);
			    	}
            	}
            	catch (Exception e)
            	{
            		Logger.loggit(e);
            	}
            }
	}
	}
	/**
	 ******************************************************************
	 *
	 *        Module: buildMessages() 
	 *          Desc: build messages
	 *         Input: cvmi
	 *        Output: cvmi is filled with the queued messages
	 *
	 ******************************************************************
	*/
	@Override
	protected void buildMessages(CVMI cvmi)
	{
		// Each request breakpoint whose factory message is non-null is added to the request and
		// removed from rbpmap, so it is sent once. Entries that throw stay queued for a later
		// pass.
		for (Iterator<BreakpointMarker> rbpit = rbpmap.iterator(); rbpit.hasNext();)
		{
			BreakpointMarker item = rbpit.next();
			try
			{
				BreakpointMessage[] messages = BreakpointMessageFactory.getInstance(item);
				RequestBreakpointMessage message = (RequestBreakpointMessage)messages[0];
			    if (message != null)
			    {
			    	cvmi.addMessage(message);
			    	rbpit.remove();
			    }
			}
			catch (Exception e)
			{
				Logger.loggit(e);
			}
		}
		// Only valid markers are considered. An unset is sent only when the breakpoint already has
		// a nonzero host ID, and its marker is then removed from the file in either case. A set is
		// sent only while the ID is still 0.
		for (BreakpointMarker item: bkpts)
		{
			if (item.isValid())
			{
				try
				{
					BreakpointMessage[] postits = BreakpointMessageFactory.getInstance(item);
				BreakpointMessage postit = postits[0];
				if (postit instanceof UnsetBreakpointMessage)
				{
					// For example, an unset with ID 0 sends nothing, while an unset with ID 7 is
					// sent and the marker's ID is reset to 0.
					if (postit.getBreakpointID() == 0)
						postits = null;
					else
						item.setBreakpointID(0);	
					/*
					***************************************************************
					*   Remove the marker from its file
					***************************************************************
					*/
					debugFile debugfile = session.getFile(item.getResource());
					debugfile.removeBreakpointMarker(item.getMarker());
				}
				else if (postit.getBreakpointID() != 0)
					postits = null;
				if (postits != null)
				{
					for (BreakpointMessage msg : postits)
						cvmi.addMessage(msg);
				}
				}
				catch (Exception e)
				{
					Logger.loggit(e);
				}
			}
		}
		// bkpts is emptied whether or not each marker produced a message, so invalid or failed
		// markers are dropped.
		bkpts.clear();
	    /*
	    ***************************************************************
	    *                Counters
	    ***************************************************************
	    */
		for (ExecutionCountsMessage item : counts)
		{
			// Request order is fixed: request breakpoints, breakpoints, counts, traces, data
			// monitors, then monitor options.
			cvmi.addMessage(item);
		}
		// Each queue is cleared right after it is copied, so its messages go out in one request
		// only.
		counts.clear();
		/*
	    ***************************************************************
	    *                Traces
	    ***************************************************************
	    */
		for (SetBacktraceMessage message : traces)
		{
			cvmi.addMessage(message);
		}
		traces.clear();
		/*
	    ***************************************************************
	    *                Data Monitor
	    ***************************************************************
	    */
		for (SetBacktraceMessage message : datamonitor)
		{
			cvmi.addMessage(message);
		}
		datamonitor.clear();
		/*
		 ***************************************************************
		 *               Monitor options
		 ***************************************************************
		 */
		for (BreakpointMarker message : monitoroptions)
		{
			MonitorOptionsMessage optionsmessage = new MonitorOptionsMessage(message);
			// A disabled option that has an OID becomes an unset for that breakpoint, sent only
			// when its ID is nonzero. Every other option is sent as a MonitorOptionsMessage.
			if (!optionsmessage.isEnabled() && optionsmessage.hasOID())
			{
				try
				{
					UnsetBreakpointMessage unset = new UnsetBreakpointMessage(message);
					if (unset.getBreakpointID() != 0)
						cvmi.addMessage(unset);
				} 
				catch (CoreException e)
				{
					Logger.loggit(e);
				}
			}
			else
				cvmi.addMessage(optionsmessage);
		}
		// Options that threw CoreException while building their unset are dropped with the rest.
		monitoroptions.clear();
	}
	/**
	 ******************************************************************
	 *
	 *        Module: addExecutionCount() 
	 *          Desc: add execution count 
	 *         Input: resource -- resource to add breakpoints to
	 *				  force -- replace existing
	 *				  subId -- subId (-1 for default)
	 *        Output: counts array
	 *
	 ******************************************************************
	*/
	@Override
	public void addExecutionCount(IDebug resource, boolean force, short subId) throws Exception
	{
		/*
		***************************************************************
		*                Skip the session itself
		***************************************************************
		*/
		if (resource instanceof debugSession)
		    return;
		// Nothing is queued while the session is not debugging; the queued count is sent by the
		// next buildMessages().
		if (!session.isDebugging())
			return;
		// force queues the count even when the resource's execution-count flag is off.
		if (force || resource.isExecutionCount())
		{
			ExecutionCountsMessage msg = new ExecutionCountsMessage(resource);
			// A negative sub-ID such as -1 becomes 1; 0 and above are used as given.
			if (subId < 0)
				msg.setSubmessageID((short)1);
			else
				msg.setSubmessageID(subId);
		    counts.add(msg);
		}
	}
	/**
	 ******************************************************************
	 *
	 *        Module: addStatementTrace() 
	 *          Desc: add statement trace
	 *         Input: resource -- resource to add breakpoints to
	 *				  force -- replace existing
	 *        Output: traces
	 *
	 ******************************************************************
	*/
	@Override
	public void addStatementTrace(IDebug resource, boolean force) throws Exception
	{
		/*
		***************************************************************
		*                Skip the session itself
		***************************************************************
		*/
		if (resource instanceof debugSession)
		    return;
		// Nothing is queued while the session is not debugging; the trace goes out with the next
		// buildMessages().
		if (!session.isDebugging())
			return;
		// Queued on or off: the message carries the resource's trace flag.
		traces.add(new SetBacktraceMessage(resource, "back_trace")); //$NON-NLS-1$
	}
	/**
	 ******************************************************************
	 *
	 *        Module: addDataMonitor() 
	 *          Desc: add data monitor
	 *         Input: resource -- resource to add breakpoints to
	 *				  force -- replace existing
	 *        Output: datamonitor
	 *
	 ******************************************************************
	*/
	@Override
	public void addDataMonitor(IDebug resource, boolean force) throws Exception
	{
		/*
		***************************************************************
		*                Skip the session itself
		***************************************************************
		*/
		if (resource instanceof debugSession)
		    return;
		if (!session.isDebugging())
			return;
		// All three must hold: debugging, the data-monitor flag, and statement trace, because data
		// monitoring rides on the trace.
		if (!resource.isDataMonitor())
			return;
		if (!resource.isStatementTrace())
			return;
		// When the session disallows data monitoring, a level-4 log entry naming the terminal and
		// user IDs is written instead of queuing.
		if (!session.isDataMonitorOK())
		{
			// The session is cast to debugCICSSession to read its terminal and user IDs.
			String message = String.format(Messages.CICSQueueBreakpoints_6,
					 	      (((debugCICSSession)session).getTermID()), 
					 	      (((debugCICSSession)session).getUserID()));
			Logger.loggit(4, message);
			return;
		}
		datamonitor.add(new SetBacktraceMessage(resource, "data_monitor")); //$NON-NLS-1$
	}
	/**
	 ******************************************************************
	 *
	 *        Module: buildMonitoredList() 
	 *          Desc: build monitored list
	 *         Input: cvmi--
	 *        Output: 
	 *
	 ******************************************************************
	*/
	@Override
	public void buildMonitoredList(CVMI cvmi)
	{
		/*
		***************************************************************
		*                Override for CICS -- nothing to do
		***************************************************************
		*/
	}
	/**
	 ******************************************************************
	 *
	 *        Module: getsynchroInfo() 
	 *          Desc: get synchro information
	 *         Input: file -- the file
	 *        Output: 
	 *
	 ******************************************************************
	 **/
	private void getsynchroInfo(debugFile file)
	{
		/*
		*******************************************************************
		*               Retrieve sync symbolic info
		*******************************************************************
		*/
		CVMO cvmo = null;
		// Uses its own request, separate from post()'s, holding only the sign-on header and one
		// synch-symbolic request.
		CVMI cvmi = new CVMI();
		// The shared connection is dropped and reopened with connect(false) before sending;
		// disconnect(false) is reached only on the full success path.
		try 
		{
			/*
			***************************************************************
			*                Reconnect
			***************************************************************
			*/
			connection.disconnect();
			connection.connect(false);
			try
			{
				cvmi.addMessage(header[0]);
				SynchSymbolicMessage sychrequest = new SynchSymbolicMessage();
				// Sub-ID 5 is the only synch-symbolic request this class builds; it names the
				// program by the file's name.
				sychrequest.setSubmessageID((short)5);
				sychrequest.setProgram(file.getName());
				cvmi.addMessage(sychrequest);
			}
			catch (ITException e)
			{
				return;
			}
			cvmo = connection.process(cvmi);
			// Stricter than the monitor paths: any nonzero error level, not just 8 and above, is
			// reported and ends the method.
			if (cvmo.getErrorLevel() != 0)
			{
				Connection.displayError(cvmo, "Synchronize Symbolics"); //$NON-NLS-1$
				return;
			}
            for (DebugMessage message : cvmo.getMessages())
            {
            	// Only the first ID-45 synchronize reply is handled; the break leaves the loop
            	// after it.
            	if (message.getMessageID() == 45)
            	{
            		SynchronizeMessage synchmsg = (SynchronizeMessage)message;
	                String text = String.format("Synchronize %s in %s", 
								 synchmsg.getProgram(),
								 session.getName());
            		Logger.loggit(0, text);
            		// The file is refreshed only when exactly one protsym entry is returned and it
            		// is exact. It is then reloaded from that entry's DSN, date and time.
            		if (synchmsg.getProtsyms().size() == 1)
            		{
            			SynchronizeMessage.SynchProtsym prot = synchmsg.getProtsyms().get(0);
            			if (prot.isExact())
            			{
                			file = session.refreshFile(synchmsg.getProgram(), prot.getDSN(), 
									                   true, false, false, prot.getDate(), prot.getTime(), "CICSQueueBreakpoints"); //$NON-NLS-1$
            			}
            		}
            		break;
            	}
            }
        }
		catch (Exception e)
		{
			Logger.loggit(e);
			return;
		}
		connection.disconnect(false);
	}

}

package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.BreakpointMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.StepSetMessage;

import java.util.Iterator;

/**
 * Queue breakpoints for batch sessions
 *
 */
public class BatchQueueBreakpoints extends QueueBreakpoints {
	String cacopyright = "Copyright © 2016 Example Corp";
	DebugTalker talker;

	BatchQueueBreakpoints(debugSession session) {
		super(session);
	}

	/**
	 * Does nothing unless the session is stopped at a breakpoint; queued messages stay pending
	 * until then.
	 */
	protected synchronized void post() throws Exception {
		if (!session.isAtBreakpoint()) {
			return;
		}
		talker = session.getTalker();
		debugFile item;
		debugFile debugfile = talker.getDebugfile();
		CVMO cvmo = null;
		CVMI cvmi = new CVMI();
		// Each monitored file other than the active debugfile gets its monitor message and the
		// pending queue sent in fresh CVMIs, so earlier requests are not sent again.
		for (Iterator<debugFile> mit = monitors.iterator(); mit.hasNext();) {
			item = mit.next();
			if (!item.equals(debugfile)) {
				processMonitored(item, new CVMI());
			}
			cvmi = new CVMI();
			buildMessages(cvmi);
			if (cvmi.size() > 0) {
				try {
					// A failure on one monitored file is swallowed so the remaining monitored
					// files are still processed.
					cvmo = talker.process(cvmi);
					postbreakpoints(cvmi, cvmo);
				} catch (Exception e) {
				}
			}
		}
		// Monitored files are handled once per post; the list is emptied even if sending failed.
		monitors.clear();
		// Now process our real debugfile
		cvmi = new CVMI();
		buildMessages(cvmi);
		if (cvmi.size() == 0) {
			return;
		}
		// failures from the host are logged by process and nothing is posted
		try {
			cvmo = talker.process(cvmi);
		} catch (Exception e) {
			return;
		}
		// Only a reply from a successful process is passed to postbreakpoints.
		postbreakpoints(cvmi, cvmo);
	}

	/**
	 * process another module if monitored and not entered and the monitor is
	 * irregularly removed
	 * 
	 * @throws Exception
	 */
	private void processMonitored(debugFile file, CVMI cvmi) throws ITException, Exception {

		CVMO cvmo = null;
		if (file.isMonitor()) {
			if (file.isEntered()) {
				// entered modules need no monitor message
				cvmo = new CVMO();
			} else {
				cvmi.addMessage(new MonitorMessage(file));
			}
		} else {
			cvmi.addMessage(new MonitorMessage(file));
		}
		// cvmo is only pre-set for an entered monitored file, so only that case skips the round
		// trip to the host.
		if (cvmo == null) {
			cvmo = talker.process(cvmi);
		}
		// An error level of 8 or more turns the file's monitor off.
		if (cvmo.getErrorLevel() >= 8) {
			file.setMonitor(false, false);
		}
		clearBreakpoints(file);
	}

	protected void buildMessages(CVMI cvmi) {
		// The step-after flag is sent once, then cleared so later builds do not repeat it.
		if (isSetStepAfter()) {
			StepSetMessage stepmsg = new com.ca.intertest.tools.StepSetMessage();
			stepmsg.setAfter(session.isStepAfter());
			cvmi.addMessage(stepmsg);
			setSetStepAfter(false);
		}

		// request breakpoints
		for (Iterator<BreakpointMarker> rbpit = rbpmap.iterator(); rbpit.hasNext();) {
			BreakpointMarker item = rbpit.next();
			try {
				BreakpointMessage[] messages = BreakpointMessageFactory.getInstance(item);
				// Only the first message from the factory is used; an empty result leaves the
				// marker queued for the next build.
				RequestBreakpointMessage message = messages.length == 0 ? null : (RequestBreakpointMessage) messages[0];
				if (message != null) {
					cvmi.addMessage(message);
					rbpit.remove();
				}
			} catch (Exception e) {
				Logger.loggit(e);
			}
		}

		// add messages for breakpoints; markers of files not yet entered stay queued
		for (Iterator<BreakpointMarker> markerit = bkpts.iterator(); markerit.hasNext();) {
			BreakpointMarker item = markerit.next();
			if (item != null && item.isValid()) {
				// debugfile may be other than active one
				debugFile debugfile = session.getFile(item.getResource());
				// Markers of files not yet entered are kept by skipping the remove at the end of
				// the loop.
				if (debugfile == null || !debugfile.isEntered()) {
					continue;
				}
				try {
					BreakpointMessage[] postits = BreakpointMessageFactory.getInstance(item);
					BreakpointMessage postit = postits[0];
					if (postit instanceof UnsetBreakpointMessage) {
						// An unset for a breakpoint the host never received (ID 0) sends nothing;
						// otherwise the IDs are cleared before the unset is sent.
						if (postit.getBreakpointID() == 0) {
							postits = null;
						} else {
							item.setBreakpointID(0);
						}
						debugfile.removeBreakpointMarker(item.getMarker());
					} else if (postit.getBreakpointID() != 0) {
						postits = null;
					}
					if (postits != null) {
						for (BreakpointMessage msg : postits) {
							cvmi.addMessage(msg);
						}
					}
				} catch (Exception e) {
					Logger.loggit(e);
				}

			}
			// Null, invalid and processed markers are all removed here, even when building the
			// message failed.
			markerit.remove();
		}

		// any count setting requests
		for (Iterator<ExecutionCountsMessage> countit = counts.iterator(); countit.hasNext();) {
			ExecutionCountsMessage item = countit.next();
			cvmi.addMessage(item);
			countit.remove();
		}

		// any set trace requests
		for (Iterator<SetBacktraceMessage> traceit = traces.iterator(); traceit.hasNext();) {
			SetBacktraceMessage item = traceit.next();
			cvmi.addMessage(item);
			traceit.remove();
		}

		// data monitor requests
		for (Iterator<SetBacktraceMessage> datait = datamonitor.iterator(); datait.hasNext();) {
			SetBacktraceMessage item = datait.next();
			cvmi.addMessage(item);
			datait.remove();
		}
	}

	public void addExecutionCount(IDebug resource, boolean force, short subId) throws Exception {
		if (!(resource instanceof debugSession)) {
			return;
		}
		if (!session.isDebugging()) {
			return;
		}
		if (force || resource.isExecutionCount()) {
			// for sessions only
			ExecutionCountsMessage msg = new ExecutionCountsMessage(resource);
			// A negative subId falls back to submessage 1.
			if (subId < 0) {
				msg.setSubmessageID((short) 1);
			} else {
				msg.setSubmessageID(subId);
			}
			counts.add(msg);
		}
	}

	/**
	 * add a statement trace for the resource.
	 * 
	 */
	public void addStatementTrace(IDebug resource, boolean force) throws Exception {
		// Statement traces are only queued for resources that are not debugFile instances.
		if (resource instanceof debugFile) {
			return;
		}
		if (!session.isDebugging()) {
			return;
		}
		if (force || resource.isStatementTrace()) {
			traces.add(new SetBacktraceMessage(resource, "back_trace"));
		}
	}

	/**
	 * add a data monitor to the statement trace for the resource.
	 * 
	 */
	public void addDataMonitor(IDebug resource, boolean force) throws Exception {
		if (!(resource instanceof debugFile) && !(resource instanceof debugSession)) {
			return;
		}
		if (!session.isDebugging()) {
			return;
		}
		if (force || resource.isDataMonitor()) {
			// A forced request still stops here when the resource asks for data monitoring and the
			// session does not allow it.
			if (resource.isDataMonitor() && !session.isDataMonitorOK()) {
				Logger.loggit(4, Messages.BatchQueueBreakpoints_1);
				return;
			}
			datamonitor.add(new SetBacktraceMessage(resource, "data_monitor"));
		}
	}

	public void buildMonitoredList(CVMI cvmi) {
		debugFile mfile;
		for (Iterator<debugFile> mfit = monitors.iterator(); mfit.hasNext();) {
			mfile = mfit.next();
			try {
				cvmi.addMessage(new MonitorMessage(mfile));
			} catch (Exception e) {
				Logger.loggit(e);
			}
		}
		// Emptying the list means a later post no longer sends these monitor messages.
		monitors.clear();
	}

	protected void addBreakpoints(debugFile file) {
		super.addBreakpoints(file);
		// Data monitoring is forced for the file so its request is queued along with its
		// breakpoints.
		if (file.isDataMonitor()) {
			try {
				addDataMonitor(file, true);
			} catch (Exception e) {
				Logger.loggit(e);
			}
		}
	}
}

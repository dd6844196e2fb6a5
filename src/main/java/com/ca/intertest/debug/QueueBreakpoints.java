package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.SETBKPMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Provide services to manage breakpoints.
 * The breakpoints are stored as markers on the Debug File.<br>
 * 
 * Breakpoints, monitor options and monitors are queued while the session is
 * debugging and are sent when {@link #post() post} is called. When the session
 * is not debugging, the queued requests are discarded.<br>
 * 
 * The current list of breakpoints is maintained in this class for the current
 * trip.
 */
abstract class QueueBreakpoints
                implements
                IDebugListener,
                IPropertyChangeListener {
    /**
     * The constants below are the breakpoint type codes that markerlist maps marker type names to.
     */
    String cacopyright = "Copyright © 2016 Example Vendor"; //$NON-NLS-1$

    // Breakpoint types
    protected final static int RBP      = 1;
    protected final static int WATCH    = 2;
    protected final static int LINE     = 3;
    protected final static int CBP      = 4;
    protected final static int MON_OPTION = 5;

    /** Breakpoints that are set */
    protected final ArrayList<BreakpointMarker> bkpts = new ArrayList<BreakpointMarker>();

    /** mapping of markers to debug event types */
    protected final static HashMap<String, Integer> markerlist = new HashMap<String,Integer>(
                    5);

    /** Set of programs that are being monitored */
    protected final ArrayList<debugFile> monitors = new ArrayList<debugFile>();

    /** Execution count requests */
    protected final ArrayList<ExecutionCountsMessage> counts = new ArrayList<ExecutionCountsMessage>();

    /** Backtrace requests - for statement trace */
    protected final ArrayList<SetBacktraceMessage> traces = new ArrayList<SetBacktraceMessage>();

    /** Backtrace requests - for data monitor */
    protected final ArrayList<SetBacktraceMessage> datamonitor = new ArrayList<SetBacktraceMessage>();

    /**
     * Ordered list of requests for breakpoint information.
     */
    protected final ArrayList<BreakpointMarker> rbpmap = new ArrayList<BreakpointMarker>();

    /** monitor options - set monitor options message */
    protected final ArrayList<BreakpointMarker> monitoroptions = new ArrayList<BreakpointMarker>();

    protected final debugSession session;

    /*
     * Initialize the mapping of breakpoint types to Marker names.
     */
    static
    {
        // Only these five marker types are tracked; propertyChange and addBreakpoint ignore any
        // other type.
        markerlist.put("com.ca.intertest.breakpoint.rbp", Integer.valueOf(RBP)); //$NON-NLS-1$
        markerlist.put("com.ca.intertest.breakpoint.watch", Integer.valueOf(WATCH)); //$NON-NLS-1$
        markerlist.put("com.ca.intertest.breakpoint.unconditional", //$NON-NLS-1$
                        Integer.valueOf(LINE));
        markerlist.put("com.ca.intertest.breakpoint.conditional", Integer.valueOf(CBP)); //$NON-NLS-1$
        markerlist.put("com.ca.intertest.monitor", Integer.valueOf(MON_OPTION)); //$NON-NLS-1$
    }

    /**
     * Registers itself for both debug events and property changes, so this listener lives as long
     * as the session holds it.
     */
    QueueBreakpoints(debugSession session) {
        this.session = session;
        session.addDebugListener(this);
        session.addPropertyChangeListener(this);
    }

    /**
     * Gets a property change event from the debugListener (IDebug).
     * 
     * @see
     * org.eclipse.jface.util.IPropertyChangeListener
     * #propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // When the session is not debugging, the queued requests are dropped because the host has
        // no record of them; step-after is reset so it is not acted on in a later trip.
        if (!session.isDebugging()) {
            rbpmap.clear(); // intertest doesn't know requests
            bkpts.clear(); // intertest doesn't know these either
            monitors.clear(); // none of this is current
            // reset setStepAfter - which could be set but not acted on
            setStepAfter = false;
            return;
        }

        /*
         * Remember that the step after property was seen.
         */
        if ("step_after".equals(event.getProperty())) { //$NON-NLS-1$
            setStepAfter = true;
        }

        Object source = event.getSource();
        // Only property changes coming from an IDebug in this session, and from a file this
        // session holds, are handled.
        if (source != null && source instanceof IDebug) {
            IDebug idebug = (IDebug)source;
            if (!session.equals(idebug.getSession())) { // don't care about
                // this event
                return;
            }
            if (idebug instanceof debugFile
                            && session.getFile(idebug.getResource()) == null) {
                return;
            }
        } else {
            return;
        }
        // The property name is also the marker type name, so unknown properties are ignored here.
        Integer breakpoint = markerlist.get(event.getProperty());
        if (breakpoint == null) { // don't care or know about this event
            return;
        }
        IMarker marker = (IMarker)event.getNewValue();
        try {
            if (marker != null) {
                if (marker.exists()) {
                    addBreakpoint(marker);
                    post(); // try to post them
                }
            }
        } catch (Exception e) {
            Logger.loggit(e);
        }
    }

    /**
     * Implement the debugEventOccured() for IDebugListener.
     * 
     * @param event
     *            - type of event that occurred
     */
    @Override
    public void debugEventOccured(debugEvent event) {
        if (!session.isDebugging()) {
            rbpmap.clear(); // intertest doesn't know requests
            bkpts.clear(); // intertest doesn't know these either
            monitors.clear(); // none of this is current
            return;
        }

        Object source = event.getSource();
        // A CVMO event means a round trip has finished, so anything queued in the meantime is sent
        // now.
        if (source instanceof CVMO) {
            try {
                post(); // try to post them
            } catch (Exception e) {
                Logger.loggit(e);
            }
        }
    }

    /**
     * Adds a BreakpointMarker. If the session is not debugging, don't add any.
     * 
     * @param marker
     *            to be added
     * @throws Exception
     *             if thrown by addBreakpointMarker() of debugitem
     */
    protected synchronized void addBreakpoint(IMarker marker)
                    throws Exception {
        // Adding outside a debug session clears every queue, including monitor options, rather
        // than leaving stale entries.
        if (!session.isDebugging()) { // only when debugging
            rbpmap.clear(); // intertest doesn't know about these
            bkpts.clear(); // or these
            monitors.clear(); // or these
            monitoroptions.clear();
            return;
        }
        if (!marker.exists()) {
            throw new ITException(Messages.QueueBreakpoints_0);
        }

        IResource res = marker.getResource();
        IDebug debugit = Debug.getInstance().getResource(res);

        /*
         * Insert the breakpoint only when the file is monitored and, in batch,
         * only when the program has been entered.
         */
        if (debugit == null) {
            return;
        }
        if (debugit instanceof debugFile) {
            debugFile debugfile = (debugFile)debugit;
            if (!debugfile.isMonitor()) {
                return;
            }
            if (session.isBatch()) {
                if (!debugfile.isEntered()) { // don't add breakpoints for
                    // programs that have not yet been entered
                    return;
                }
            }
        }
        Integer type = markerlist.get(marker.getType());
        if (type == null) { // don't know about this one
            return;
        }
        BreakpointMarker bkptmarker = debugit.addBreakpointMarker(marker);
        // Request breakpoints and monitor options go on separate queues from ordinary breakpoints
        // because each kind is sent as a different message.
        if (type.intValue() == RBP) { // add it to the request list
            rbpmap.add(bkptmarker);
        } else if (type.intValue() == MON_OPTION) { // Save monitor options
            monitoroptions.add(bkptmarker);
        } else {
            bkpts.add(bkptmarker); // add breakpoint to list
        }
    }

    /**
     * Add any breakpoints already set to this debugfile.
     * 
     * @param file
     *            to be added
     */
    protected void addBreakpoints(debugFile file) {
        try {
            // Only enabled markers directly on the file resource are picked up, with subtypes
            // included; a failure on one marker is logged and the loop goes on to the next.
            IMarker[] markers = file.getResource().findMarkers(
                            "com.ca.intertest.breakpoint", true, //$NON-NLS-1$
                            IResource.DEPTH_ZERO);
            for (IMarker marker : markers) {
                if (marker.exists()
                                && marker.getAttribute(
                                                "BREAKPOINT_ENABLED", //$NON-NLS-1$
                                                false)) {
                    try {
                        addBreakpoint(marker);
                    } catch (Exception e) {
                        Logger.loggit(e);
                    }
                }
            }
            markers = file.getResource().findMarkers("com.ca.intertest.monitor", //$NON-NLS-1$
                            true, IResource.DEPTH_ZERO);
            for (IMarker marker : markers) {
                if (marker.exists()
                                && marker.getAttribute(
                                                "BREAKPOINT_ENABLED", //$NON-NLS-1$
                                                false)) {
                    try {
                        addBreakpoint(marker);
                    } catch (Exception e) {
                        Logger.loggit(e);
                    }
                }
            }
        } catch (CoreException e) {
            Logger.loggit(e);
        }
    }

    /**
     * Reset breakpoint IDs to 0 to indicate that they were received from a
     * different trip.
     * 
     * @param file
     *            to be cleared
     */
    protected void clearBreakpoints(debugFile file) {
        // An ID of 0 marks a breakpoint as not yet known to the host for this trip.
        for (BreakpointMarker breakpoint : file.getBreakpointmarkers()) {
            breakpoint.setBreakpointID(0);   // clear breakpoint Id
        }
    }

    /**
     * Add a file to the monitor list. The monitor list is used to set up the
     * monitor request for this trip.
     * 
     * @param file
     *            - programs to monitor
     * @throws Exception
     *             if add() fails to allocate no tasks are created
     */
    protected void addMonitor(debugFile file) 
            throws Exception {
        addMonitor(file, false);
    }

    /**
     * Add a file to the execution counts table. The counts table is used to set
     * up the execution counts request for this trip.
     * 
     * @param file
     *            - program to monitor
     * @param flag
     *            with TRUE to collect execution counts
     * @param detailType
     *            - type of count to collect
     * @throws Exception
     *             if add() fails to allocate no tasks are created
     */
    public abstract void addExecutionCount(IDebug file, boolean flag, short detailType)
                    throws Exception;

    /**
     * Add an entry to the backtrace requests to set data monitor.
     * 
     * @param file
     *            - program to monitor
     * @param flag
     *            - TRUE to enable, FALSE disable
     * @throws Exception
     *             if add() fails to allocate no tasks are created
     */
    public abstract void addDataMonitor(IDebug file, boolean flag)
                    throws Exception;

    /**
     * Add an entry to the backtrace requests to set statement trace.
     * 
     * @param file
     *            - program to monitor
     * @param flag
     *            - TRUE to enable, FALSE disable
     * @throws Exception
     *             if add() fails to allocate no tasks are created
     */
    public abstract void addStatementTrace(IDebug file, boolean flag)
                    throws Exception;

    /**
     * Add a file to the monitor list. The monitor list is used to set up the
     * monitor request for this trip.
     * 
     * @param file
     *            - programs to monitor
     * @param force
     *            - add the file even when the session is not debugging
     * @throws Exception
     *             if add() fails to allocate no tasks are created
     */
    protected void addMonitor(debugFile file, boolean force)
                    throws Exception {
        // Unlike addBreakpoint, force lets a file be queued even when the session is not
        // debugging; without force every queue except monitoroptions is cleared.
        if (!session.isDebugging() && !force) { // only when debugging
            rbpmap.clear(); // intertest doesn't know about these
            bkpts.clear(); // or these
            monitors.clear(); // or these
            counts.clear();
            datamonitor.clear();
            traces.clear();
            return;
        }
        monitors.add(file);
    }

    /**
     * Remove a monitor from the list.
     * 
     * @param file
     */
    public void removeMonitor(debugFile file) {
        monitors.remove(file);
    }

    /**
     * Build the monitored list.
     * 
     * @param cvmi
     *            structure to update
     */
    public abstract void buildMonitoredList(CVMI cvmi);

    /**
     * Build the breakpoint, execution count and statement trace messages that
     * need to be sent to TestTalk.
     * 
     * @param cvmi
     *            structure to update
     */
    protected abstract void buildMessages(CVMI cvmi);

    /**
     * Post the pending breakpoint requests to TestTalk.
     * 
     * @throws Exception
     */
    protected abstract void post()
        throws Exception;

    /**
     * Process the responses to the posted breakpoint requests.
     * 
     * @param cvmi
     *            - message used to build this request
     * @param cvmo
     *            - structure containing result of posting to TestTalk
     * @return true if any request failed, else false
     */
    protected boolean postbreakpoints(CVMI cvmi, CVMO cvmo) {
        // Replies are matched to their requests by sequence number, except status replies, which
        // carry the request's number.
        int count = 0; // count of bad requests
        if (cvmo != null) {
            // Process the messages from the posting
            for (DebugMessage message : cvmo.getMessages()) {
                try {
                    DebugMessage cvmimessage = null;
                    if (message instanceof StatusMessage) {
                        // must get the message that matches the request
                        cvmimessage = cvmi
                                        .getMessage(((StatusMessage)message)
                                                        .getRequestseqno());
                    } else {
                        cvmimessage = cvmi.getMessage(message
                                        .getSequencenumber());
                    }
                    BreakpointMarker breakpoint = null;
                    if (cvmimessage != null) {
                        Object msgobj = cvmimessage.getObject();
                        if (msgobj instanceof BreakpointMarker) {
                            breakpoint = (BreakpointMarker)msgobj;
                        }
                    }
                    if (breakpoint != null) {
                        switch (message.getMessageID()) {
                            case 6: { // set breakpoint response
                                // Message ID 6 is a set-breakpoint reply, and the host-assigned ID
                                // is stored on the marker.
                                SETBKPMessage msg = (SETBKPMessage)(Object)message;
                                long id = msg.getBreakpointID();
                                breakpoint.setBreakpointID(id);
                                breakpoint.setValid(true);
                                break;
                            }
                            case 18: { // status response
                                StatusMessage status = (StatusMessage)message;
                                int result = status.getStatus();
                                // A non-zero status marks the breakpoint invalid and counts as a
                                // failure; a zero status on an enabled request breakpoint stores
                                // its ID, and a disabled one resets the ID to 0.
                                breakpoint.setValid(result == 0);
                                if (result != 0) { // error
                                    breakpoint.setErrorText(status.getMessage());
                                    ++count;
                                } else if (cvmimessage instanceof RequestBreakpointMessage) {
                                    RequestBreakpointMessage rbpmsg = (RequestBreakpointMessage)cvmimessage;
                                    if (rbpmsg.isEnabled()) {
                                        breakpoint.setBreakpointID(rbpmsg
                                                        .getBreakpointID());
                                    } else {
                                        breakpoint.setBreakpointID(0);
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Listeners on the owning file are told so that marker views refresh after
                        // each reply.
                        IDebug file = Debug.getInstance().getResource(
                                        breakpoint.getResource());
                        if (file != null) {
                            file.firePropertyChangeListeners(new PropertyChangeEvent(
                                            breakpoint, breakpoint.getType(),
                                            breakpoint.getMarker(), breakpoint
                                                            .getMarker()));
                        }
                    }
                } catch (Exception e) {
                    // A failure while handling one reply is logged, recorded as error level 32 on
                    // the CVMO, and the loop moves on to the next reply.
                    Logger.loggit(e);
                    cvmo.setErrorLevel((short)32);
                    String text = HexUtil.getErrorText(e);
                    cvmo.setErrorMessage(text);
                }
            }
            // The snapshot is refreshed once for the whole batch of replies, even if some of them
            // failed.
            session.putSnapshot(); // update image
        }
        if (count != 0) {
            return true;
        }
        return false;
    }

    /** Whether the step after property was seen while debugging */
    protected boolean setStepAfter = false;

    /**
     * @return the setStepAfter
     */
    public boolean isSetStepAfter() {
        return setStepAfter;
    }

    /**
     * @param setStepAfter the setStepAfter to set
     */
    public void setSetStepAfter(boolean setStepAfter) {
        this.setStepAfter = setStepAfter;
    }

}

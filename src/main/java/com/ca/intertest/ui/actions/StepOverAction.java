/*
 * Sends a step-over request to the debugger for a COBOL program stopped at a breakpoint.
 * selectionChanged sets the session from the selected tree item and enables the action only for a
 * COBOL source file of a session at a breakpoint. run then packs an optional step-after message
 * and an execute message into one CVMI batch and hands it to the session's talker.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.ExecuteMessage;
import com.ca.intertest.tools.StepSetMessage;
import com.ca.intertest.tools.scanCOBOL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action to carry out the step over command. It is enabled only for COBOL
 * sources.
 */
public class StepOverAction extends AbstractDebuggingAction {
	static String cacopyright = "Copyright © 2016 Examplesoft";

	/**
	 * Read once at class load from the platform debug options; when the option is absent it parses
	 * to false, and no step-after message is ever sent.
	 */
	protected final static boolean stepafter = 
			   Boolean.parseBoolean(Platform.getDebugOption("com.ca.intertest/option/stepafter"));

    /** Constant for designating step over. */
    public static final short CVMI_STEP_OVER = 1;
    /**
     * Constant for designating step return.
     */
    public static final short CVMI_STEP_RETURN = 2;

 
    /**
     * Sends the step over command to the debugger.
     * 
     * @see IActionDelegate#run
     */
    @Override
    public void run(IAction action) {
        // Uses the session left by the last selectionChanged; without a session at a breakpoint
        // nothing is sent and refocus is not called.
        if(session != null && session.isAtBreakpoint()) {
            DebugTalker talker = session.getTalker();
            BreakMessage breakmessage = talker.getBreakmessage();
            try {
                CVMI cvmi = new CVMI();
                // For CICS with the option on, the step-after message precedes the execute message
                // so both arrive in one batch.
                if(stepafter && session.isCICS()) {
                    StepSetMessage stepmsg = new StepSetMessage();
                    stepmsg.setAfter(session.isStepAfter());
                    stepmsg.setProgram(breakmessage.getProgram());
                    cvmi.addMessage(stepmsg);
                }

                ExecuteMessage msg = new ExecuteMessage();
                msg.setMessageID((short) 12);
                // Submessage CVMI_STEP_OVER marks the request as step over, and the program comes
                // from the break message's short name rather than getProgram.
                msg.setSubmessageID(CVMI_STEP_OVER);
                msg.setProgram(breakmessage.getShortProgram());
                msg.setStatement(breakmessage.getStatement());
                cvmi.addMessage(msg);

                talker.processExecute(cvmi);
            }catch(Exception e) {
                return;
            }finally {
            	refocus();
            }
        }
    }

    /**
     * @see IActionDelegate#selectionChanged
     */
    @Override
	public void selectionChanged(IAction action, ISelection selection) {
    	// The parent's handling runs first and is then overridden here: session is cleared and the
    	// action disabled before this class's own checks.
    	super.selectionChanged(action, selection);
        debugFile debugfile = null;
        
        session = null;
		action.setEnabled(false);

        if(selection instanceof IStructuredSelection) {
            selected = (IStructuredSelection) selection;
            Object obj = selected.getFirstElement();
            if(obj instanceof IT_TreeItem) {
                obj = ((IT_TreeItem) obj).getObj();
                // A debugFile supplies both the session and the file for the COBOL check; a
                // selected debugSession sets the session but leaves debugfile null, so the action
                // stays disabled.
                if(obj instanceof debugFile) {
                    debugfile = (debugFile) obj;
                    session = debugfile.getSession();
                }
                if(obj instanceof debugSession) {
                    session = (debugSession) obj;
                }
            }
        }

        // Enabling needs a session at a breakpoint, a selected file, and a COBOL scanner on that
        // file's source.
        if(session != null && session.isAtBreakpoint()) {
            if(debugfile != null) {
                   if(debugfile.getScansource() instanceof scanCOBOL) {
                   	action.setEnabled(true);
                   }
            }
        }
    }
}

/*
 * Sends a step-return request to the debugger while the selected session is stopped at a
 * breakpoint, and limits enabling to COBOL source files. selectionChanged sets the session field
 * from the tree selection, and run builds a CVMI batch from the talker's last break message. The
 * step-over constant is declared here but is not used by this class.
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
 * Used to process the requests for step return debugging.
 */
public class StepReturnAction extends AbstractDebuggingAction {
	static String cacopyright = "Copyright © 2016 Examplesoft";
	
    /**
     * True if debugging step after the executable code. 
     * This will allow the user to examine any modified 
     * storage for instance
     */
    protected final static boolean stepafter = 
    	       Boolean.parseBoolean(Platform.getDebugOption("com.ca.intertest/option/stepafter"));

	
    /**
     * Constant for designating step over.
     */
    public static final short CVMI_STEP_OVER = 1;
    /**
     * Constant for designating step return.
     */
    public static final short CVMI_STEP_RETURN = 2;

    /**
     * Sends the step return command to the debugger.
     * 
     * @see IActionDelegate#run
     */
    @Override
    public void run(IAction action) {
        // run relies on the session set by the most recent selectionChanged; when it is null or
        // not at a breakpoint the call does nothing.
        if(session != null && session.isAtBreakpoint()) {
            DebugTalker talker = session.getTalker();
            BreakMessage breakmessage = talker.getBreakmessage();
            try {
                CVMI cvmi = new CVMI();
                // The step-after message is added first, and only for CICS sessions with the
                // stepafter option set; its after flag comes from the session.
                if(stepafter && session.isCICS()) {
                    StepSetMessage stepmsg = new StepSetMessage();
                    stepmsg.setAfter(session.isStepAfter());
                    stepmsg.setProgram(breakmessage.getProgram());
                    cvmi.addMessage(stepmsg);
                }

                ExecuteMessage msg = new ExecuteMessage();
                msg.setMessageID((short) 12);
                // The same message 12 as step over, but with submessage CVMI_STEP_RETURN; the
                // program is the break message's short name and the statement is where execution
                // stopped.
                msg.setSubmessageID(CVMI_STEP_RETURN);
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
    	// After the parent's handling, session is reset and the action disabled, so stale state
    	// from an earlier selection cannot leave it enabled.
    	super.selectionChanged(action, selection);
        debugFile debugfile = null;
        
        session = null;
		action.setEnabled(false);

        if(selection instanceof IStructuredSelection) {
            selected = (IStructuredSelection) selection;
            Object obj = selected.getFirstElement();
            if(obj instanceof IT_TreeItem) {
                obj = ((IT_TreeItem) obj).getObj();
                // A selected debugSession also sets session, but with no debugFile the COBOL check
                // below cannot pass, so the action stays disabled.
                if(obj instanceof debugFile) {
                    debugfile = (debugFile) obj;
                    session = debugfile.getSession();
                }
                if(obj instanceof debugSession) {
                    session = (debugSession) obj;
                }
            }
        }

        // The action is enabled only when the session is at a breakpoint and the selected file's
        // scanner is a scanCOBOL.
        if(session != null && session.isAtBreakpoint()) {
            if(debugfile != null) {
                   if(debugfile.getScansource() instanceof scanCOBOL) {
                   	action.setEnabled(true);
                   }
            }
        }
    }

}

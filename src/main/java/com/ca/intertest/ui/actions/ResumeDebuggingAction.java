/*
 * Popup action that resumes a program stopped at a breakpoint. It relies on the session field and
 * refocus from AbstractDebuggingAction, and sends an execute message built from the current break
 * message.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.ExecuteMessage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * popup menu action to have the program execution continue at a breakpoint
 */
public class ResumeDebuggingAction extends AbstractDebuggingAction {

    static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$

    @Override
    public void run(IAction action) {
        // Does nothing unless a session exists and is stopped at a breakpoint.
        if (session != null && session.isAtBreakpoint()) {
            // Get the current debugging info
            DebugTalker talker = session.getTalker();
            BreakMessage breakmessage = talker.getBreakmessage();
            
            // build an execute message
            try {
                final ExecuteMessage msg = new ExecuteMessage();
                msg.setMessageID((short) 10);
                msg.setProgram(breakmessage.getProgram());
                // The statement comes from the break message, so execution continues where it
                // stopped.
                msg.setStatement(breakmessage.getStatement());
                talker.processExecute(msg);
            } catch (Exception e) {
                //ignore errors
            } finally {
                // In finally, so focus is restored even when sending fails; exceptions are
                // swallowed silently.
                refocus();
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
    }

}

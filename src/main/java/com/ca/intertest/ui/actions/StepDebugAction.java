/*
 * Sends a single execute request to the debugger while the session is stopped at a breakpoint,
 * taking the program and statement from the talker's last break message. Enabling and the session
 * field come from AbstractDebuggingAction, and refocus runs after every send attempt.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.ExecuteMessage;
import com.ca.intertest.tools.StepSetMessage;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;

/**
 * Common action for debugging and tracing.
 */
public class StepDebugAction extends AbstractDebuggingAction {

	static String cacopyright = "Copyright © 2016 Examplesoft";
	
    /**
     * true if debugging step after the executable code. 
     * This will allow the user to examine any modified 
     * storage for instance
     */
     protected final static boolean stepafter = 
    	       Boolean.parseBoolean(Platform.getDebugOption("com.ca.intertest/option/stepafter"));


	
    /**
     * Constructor.
     */
    public StepDebugAction() {
        super();
    }

    /**
     * Sends execute command to debugger.
     * 
     * @see IActionDelegate#run
     */
    @Override
	public void run(IAction action) {
        if(session != null && session.isAtBreakpoint()) {
            DebugTalker talker = session.getTalker();
            BreakMessage breakmessage = talker.getBreakmessage();
            try {
                CVMI cvmi = new CVMI();
                // The step-after message goes ahead of the execute message only for CICS sessions
                // when the stepafter debug option is on; the option is read once at class load,
                // and an absent option parses to false.
                if(stepafter && session.isCICS()) {
                    StepSetMessage stepmsg = new StepSetMessage();
                    stepmsg.setAfter(session.isStepAfter());
                    stepmsg.setProgram(breakmessage.getProgram());
                    cvmi.addMessage(stepmsg);
                }

                // Message 12 is sent with no submessage set, unlike step over and step return,
                // which set 1 and 2 on the same message.
                ExecuteMessage msg = new ExecuteMessage();
                msg.setMessageID((short) 12);
                msg.setProgram(breakmessage.getProgram());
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
}

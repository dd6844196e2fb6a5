package com.ca.intertest.ui.actions;

import com.ca.intertest.tools.BackStepMessage;
import com.ca.intertest.ui.views.backtrace.BacktracePage;
import com.ca.intertest.ui.views.backtrace.BacktracePageBook;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.part.IPage;

/**
 * Executes specific amount of backward/forward steps from the current position
 * of an event in the backward steps table or backlog page.
 */

@SuppressWarnings("nls")
public class NavigatetoAction extends AbstractDebuggingAction {

	/**
	 * Declares class constructor of the navigation (go forward or backward) action.
	 */
	public NavigatetoAction() {
	}

	/**
	 * The index is 1-based against the instruction pointer, and -1 means no usable selection.
	 */
	private int index;		       // currently selected index in the backtrace page
	
	/**
	 * Forces debugger to get myself positioned at selected back/forward step for the session.
	 * @param action action
	 */
	public void run(IAction action) {
		// The session is checked again at run time because it may have left the breakpoint since
		// the selection changed.
		if (index != -1 && session != null && session.isAtBreakpoint()) {
			try {
				// retrieve current instruction pointer and compute the difference
				// from the selected one
				int ip = session.getCurrentIP();

				BackStepMessage msg = new BackStepMessage();
				// An index before the IP steps backward with submessage 4, for example ip 7 and
				// index 3 gives count 4; otherwise submessage 8 steps forward by index - ip.
				if (index < ip) {
					msg.setSubmessageID((short) 4);
					msg.setCount((short) (ip - index));
				} else {
					msg.setSubmessageID((short) 8);
					msg.setCount((short) (index - ip));
				}

				// force sending message and executing steps;
				// we expect positive execution result, so we never check the reply
				session.getTalker().processExecute(msg);
      		}
      		// be defensive - ignore the errors and do not propagate them to the user
      		catch (Exception e) {}
      		finally { refocus();}
      	}
	}  
	
	/**
	 * Copies selection from the session page, registers number of selected index
	 * in it and also finds out whether or not this index is at the current 
	 * instruction pointer.
	 * @param action action
	 * @param selection current selection in the selected page
	 * @see com.ca.intertest.ui.actions.AbstractDebuggingAction#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		boolean flag = false;	        // action is disabled
        index    = -1;					// -1 is not available
        session = null;					// initialize session
		if (selection instanceof IStructuredSelection) {
			this.selected = (IStructuredSelection) selection;
			
			// we only care about the 'single-selected' records in the backlog page
			if (selected.size() == 1 && book instanceof BacktracePageBook) {
				IPage currentpage = book.getCurrentPage();
				if (currentpage instanceof BacktracePage) {
					session = ((BacktracePage) currentpage).getSession();

					// if current session is stopped at breakpoints, we have got
					// a right to reposition program to selected back step - providing
					// that this one is different from currently executed instruction
					if (session != null && session.isAtBreakpoint()) {
						// The table row is zero-based, so row 0 maps to step 1.
						index = 1 + ((BacktracePage) currentpage).getViewer().getTable().getSelectionIndex();
						// Selecting the step that is already current leaves the action disabled,
						// since there would be nothing to move.
						flag = session.getCurrentIP() != index;
					}					
				}
			}
		}
		action.setEnabled(flag); 	    // enable action if there is a reason for it
	}
	
}

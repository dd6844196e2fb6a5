package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.BackStepMessage;
import com.ca.intertest.ui.views.backtrace.BacktracePage;
import com.ca.intertest.ui.views.backtrace.BacktracePageBook;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.part.IPage;

/** Class is used to process the requests for
 * step back ui functionality.
 */
public class StepBackAction extends AbstractDebuggingAction
{
	static String cacopyright = "Copyright © 2016 Examplesoft";

/** A new object is instantiated for StepBackAction.
 * The default constructor is called for AbstractDebuggingAction.
 */
	public StepBackAction()
	{
       super();
	}
	/** Override the parent method to process step back action
	 * when step back command is issued.
	 */
	@Override
	public void run(IAction action) {
		// Back steps are sent only at a breakpoint; errors are dropped silently, and refocus runs
		// in every case.
		if(session != null && session.isAtBreakpoint()) {
			try {
			    BackStepMessage msg;
                msg = new BackStepMessage ();
			    // Submessage 4 with a count of 1 is the back step, while StepNextAction uses 8.
			    msg.setSubmessageID((short)4);
			    msg.setCount(1);
				session.getTalker().processExecute(msg);
			} catch(Exception e) {
				return;
			} finally {
				refocus();
			}
		}
	}

	/** Override the parent method to enable/disable the step back action
	 * if step back can be done or not.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {

		boolean enabled = false;
		debugFile debugfile = null;

		session = null;

		// In the backtrace page book the session comes from the current page and the tree
		// selection is ignored.
		if(book instanceof BacktracePageBook) {
			IPage currentpage = book.getCurrentPage();
			if(currentpage instanceof BacktracePage) {
				session = ((BacktracePage) currentpage).getSession();
			}
		} else if(selection instanceof IStructuredSelection) {
			selected = (IStructuredSelection) selection;
			Object obj = selected.getFirstElement();
			if(obj instanceof IT_TreeItem) {
				obj = ((IT_TreeItem) obj).getObj();
				if(obj instanceof debugFile) {
					debugfile = (debugFile) obj;
					session = debugfile.getSession();
				}
				if(obj instanceof debugSession) {
					session = (debugSession) obj;
				}
			}
		}
		if(session != null) {
			if(session.isAtBreakpoint()) {
				int ip = session.getCurrentIP();
				// Enabled only when the current IP is above 1, so there is a previous trace entry
				// to step back to.
				enabled = ip > 1;
			}
		}
		action.setEnabled(enabled);
	}

}

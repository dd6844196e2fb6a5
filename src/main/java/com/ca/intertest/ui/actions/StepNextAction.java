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
 * step next ui functionality.
 */
public class StepNextAction extends AbstractDebuggingAction
{
	static String cacopyright = "Copyright © 2016 Examplesoft";

/** A new object is instantiated for StepNextAction.
 * The default constructor is called for AbstractDebuggingAction.
 */
	public StepNextAction()
	{
       super();
	}
	/** Override the parent method to run the step next action
	 * when step next command is issued.
	 */
	@Override
	public void run(IAction action) {
		if(session != null && session.isAtBreakpoint()) {
			try {
			    BackStepMessage msg;
                msg = new BackStepMessage ();
			    // Submessage 8 with a count of 1 moves one entry forward in the trace, as
			    // StepBackAction's 4 moves one back.
			    msg.setSubmessageID((short)8);
			    msg.setCount(1);
				session.getTalker().processExecute(msg);
			} catch(Exception e) {
				return;
			} finally {
				refocus();
			}
		}
	}
	/** Override the parent method to enable/disable the step next action
	 * if step next can be carried or not.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {

		boolean enabled = false;
		debugFile debugfile = null;

		session = null;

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
				// Enabled only while the IP is inside the trace log, from 1 up to size minus 1.
				enabled = (ip > 0 && ip < session.getTracelog().size());
			}
		}
		action.setEnabled(enabled);
	}

}

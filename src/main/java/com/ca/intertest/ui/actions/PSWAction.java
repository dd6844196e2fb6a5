package com.ca.intertest.ui.actions;

import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.part.IPage;

/**
 * Toggles display of the program status word in the registers view.
 */
public class PSWAction extends AbstractRegistersAction implements IViewActionDelegate {

	/**
	 * Constructs PSW display action.
	 */
	public PSWAction() {}

	/**
	 * Determine state for the PSW display action.
	 * @param action action
	 * @param selection current selection in the view
	 * @see org.eclipse.ui.IViewActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
		boolean flag = false;		// action is disabled
		
        // only data view pages carry the debug item this action depends on
		IPage ipage = pagebook.getCurrentPage(); 
		if (ipage instanceof AbstractDataViewPage) {
			AbstractDataViewPage page = (AbstractDataViewPage) ipage;
            IDebug debugitem = page.getDebugitem();
            debugSession session = (debugitem == null ? null : debugitem.getSession());
 
            // we can display instruction status word only when working in batch
            if (session != null && session.isBatch()) flag = true;
			// The check mark follows the page book's PSW state only for batch sessions; otherwise
			// it is cleared.
			if (flag) { 
				action.setChecked(pagebook.isPSW());
				}
			else action.setChecked(false);	
		}		
		action.setEnabled(flag);
	}
       
	/**
	 * Handles status toggle.
	 * @param action action
	 */
	public void run(IAction action) {
		// The checked state has already been toggled when run is called, so it is passed straight
		// to the page book.
		pagebook.setPSW(action.isChecked());
	}
}

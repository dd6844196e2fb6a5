package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.TreeType;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.wizards.IntertestWizardDialog;
import com.ca.intertest.wizards.NewItemWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Starts the new item wizard for the selected session.
 */
public class NewProgramAction implements IViewActionDelegate {
	
	private Shell shell;
	
	private debugSession session;
	
	/**
	 * Constructs new program action.
	 */
	public NewProgramAction() {}
	
	/**
	 * Copies current shell.
	 * @param part host view
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart part) {
		shell = part.getSite().getShell();
	}
	
	/**
	 * Opens the new item wizard for the selected session.
	 * @param action action
	 */
	public void run(IAction action) {
		// No session means no wizard, because the wizard is initialized with that session.
		if (session == null) return;
        NewItemWizard wizard = new NewItemWizard();
        wizard.init(session);
		IntertestWizardDialog dialog = new IntertestWizardDialog(shell, wizard);
		dialog.create();
		dialog.open();
	}
	
	/**
	 * Handles changes in selection.
	 * @param action action
	 * @param selection selection
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		boolean flag = false;
		IStructuredSelection sel = (IStructuredSelection) selection;
		Object obj = sel.getFirstElement();
		if (obj instanceof IT_TreeItem) {
			IT_TreeItem root = ((IT_TreeItem) obj).getRoot();
			if (root != null && root.getType() == TreeType.SESSION) {
				// session is not cleared when the root is not a session, so a session from an
				// earlier selection can still be used here.
				session = (debugSession) root.getObj();
			}
			// The enabled state follows session only when the first element is a tree item;
			// anything else disables the action.
			flag = session != null;
		}
		action.setEnabled(flag);
	}
	
}

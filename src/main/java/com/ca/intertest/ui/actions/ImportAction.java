/*
 * Opens the listing import wizard from a workbench window action. init keeps the workbench, and
 * selectionChanged turns the current selection into the structured selection that the wizard is
 * initialised with. run builds the wizard and shows it in an IntertestWizardDialog parented to the
 * active window's shell.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.wizards.ImportListingWizard;
import com.ca.intertest.wizards.IntertestWizardDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 ** This action handler opens the listing import wizard
 **
 **/
public class ImportAction implements IWorkbenchWindowActionDelegate {
	static String cacopyright =  "Copyright © 2016 Example Corp"; //$NON-NLS-1$

	private IWorkbench workbench;

	private IStructuredSelection selection;
	
    public void init(IWorkbenchWindow window) {
		workbench = window.getWorkbench();
    }
	
	public void run(IAction action) {
		ImportListingWizard wizard = new ImportListingWizard();
		wizard.init(workbench, selection);

		Shell shell = workbench.getActiveWorkbenchWindow().getShell();
		IntertestWizardDialog dialog = new IntertestWizardDialog(shell, wizard);
		// create is called before open so the dialog's controls exist when it is shown.
		dialog.create();
		dialog.open();
	}

	// if a debug item is selected, its project becomes the wizard selection
	public void selectionChanged(IAction action, ISelection selection) {
		// Non-structured selections, such as text, give the wizard an empty selection.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection)selection;
			Object obj = sel.getFirstElement();
			// A tree item stands for its root's object, so any node under a debug item resolves to
			// that item's project.
			if (obj instanceof IT_TreeItem) {
				IT_TreeItem root = ((IT_TreeItem)obj).getRoot();
				if (root != null)
				    obj = root.getObj();	// get root object
			}
			if (obj instanceof IDebug) {
				this.selection = new StructuredSelection(((IDebug)obj).getResource().getProject());
			}
			else
				this.selection = sel;
		}
		else
			this.selection = new StructuredSelection();	
	}
	
	public void dispose() {
	}

}

package com.ca.intertest.ui.actions;

import com.ca.intertest.wizards.IntertestWizardDialog;
import com.ca.intertest.wizards.SelectJobWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Workbench-window action that opens the select job wizard (attach a batch session to a job waiting to be debugged).
 */
public class SelectJobAction implements IWorkbenchWindowActionDelegate {

	private Shell shell;

	public void init(IWorkbenchWindow window) {
		// The shell kept from init is the parent of every dialog run opens.
		shell = window.getShell();
	}

	public void run(IAction action) {
		IntertestWizardDialog dialog = new IntertestWizardDialog(shell, new SelectJobWizard());
		// A new wizard is made on each run. create() builds the dialog's controls before open()
		// shows it.
		dialog.create();
		dialog.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}

/*
 * Toggle action for the general register display, kept in step with the inherited pagebook flag:
 * selectionChanged reads the flag into the checked state and run writes it back.
 */
package com.ca.intertest.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;

public class GeneralRegistersAction extends AbstractRegistersAction implements IViewActionDelegate {

	public GeneralRegistersAction() {
		super();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		action.setChecked(pagebook.isRegs());
	}

	@Override
	public void run(IAction action) {
		pagebook.setRegs(action.isChecked());
	}

}

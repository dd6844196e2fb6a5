/*
 * Toggle action for the floating point register display: selectionChanged copies the inherited
 * pagebook's FP flag into the checked state, and run writes the checked state back.
 */
package com.ca.intertest.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;

public class FPRegistersAction extends AbstractRegistersAction implements IViewActionDelegate {

	public FPRegistersAction() {
		super();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		action.setChecked(pagebook.isFPRregs());
	}

	@Override
	public void run(IAction action) {
		pagebook.setFPRegs(action.isChecked());
	}

}

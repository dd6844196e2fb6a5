/*
 * Toggle action for the 64-bit register display: selectionChanged mirrors the inherited pagebook's
 * 64-bit flag in the checked state, and run pushes the user's checked state back to it.
 */
package com.ca.intertest.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;

/**
 ** This action controls the display of the 64 bit registers
 **
 **/
public class GeneralRegisters64Action extends AbstractRegistersAction implements IViewActionDelegate {

	public GeneralRegisters64Action() {
		super();
	}
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		action.setChecked(pagebook.isRegs64());
	}

	@Override
	public void run(IAction action) {
		pagebook.setRegs64(action.isChecked());

	}

}

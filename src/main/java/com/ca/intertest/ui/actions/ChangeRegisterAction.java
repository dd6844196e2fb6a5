/*
 * View action whose run is empty, so invoking it does nothing; everything else comes from
 * AbstractDebuggingAction.
 */
package com.ca.intertest.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;

public class ChangeRegisterAction extends AbstractDebuggingAction implements
		IViewActionDelegate {
	public ChangeRegisterAction() {
	}

	@Override
	public void run(IAction action) {
	}
}

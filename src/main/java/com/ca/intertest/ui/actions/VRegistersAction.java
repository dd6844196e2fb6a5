/*
 * Check-box action tied to the page book's isVRegs flag. selectionChanged copies the flag into the
 * checked state, and run writes the checked state back.
 */
package com.ca.intertest.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;

public class VRegistersAction extends AbstractRegistersAction implements IViewActionDelegate
{
	public void selectionChanged( IAction action, ISelection selection )
	{
		action.setChecked( pagebook.isVRegs() );
	}

	public void run( IAction action )
	{
		pagebook.setVRegs( action.isChecked() );
	}
}

package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.TreeType;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class DeleteBreakpointAction implements IViewActionDelegate  
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp"; 

	private IStructuredSelection selection;

	/**
	 * Removes the selected breakpoints by disabling their markers.
	 * @param action 
	 */
	public void run(IAction action) {
		if (selection == null) return ;
		for (Object obj : selection.toList()) {		
			// Marker tree items are unwrapped to their marker before the check.
			if (obj instanceof IT_TreeItem && ((IT_TreeItem)obj).getType() == TreeType.MARKER) obj = ((IT_TreeItem)obj).getObj();
			if (obj instanceof IMarker) {
				IMarker marker = (IMarker)obj;
				try {				
					// The breakpoint is switched off on its marker; the marker is not deleted.
					marker.setAttribute("BREAKPOINT_ENABLED", false);	
				} catch (CoreException e) {
					Logger.loggit(e);
				}
			}
		}
	}

	/**
	 * Initialise view.
	 * @param view 
	 */
	public void init(IViewPart view) {
	}

	/**
	 * selectionChanged
	 * 
	 * @param action 
	 * @param selection 
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Based upon the current selection in the view determine the appropriate state of the action
		boolean enabled = false;
		IStructuredSelection sel = (IStructuredSelection)selection; 
		for (Object obj : sel.toList()) {		
			if (obj instanceof IT_TreeItem && ((IT_TreeItem)obj).getType() == TreeType.MARKER) obj = ((IT_TreeItem)obj).getObj();
			// Every item must be a marker; one other item disables the action.
			if (obj instanceof IMarker) enabled = true; else {
				enabled = false;
				break;
			}
		}
		this.selection = (enabled) ? sel : null;
		//Action has been modified, therefore update its enablement
		action.setEnabled(enabled);
	}
}

/*
 * Disables the breakpoint markers chosen in the current tree selection rather than removing them.
 * execute first runs checkOK over the whole selection. Only when every element is an IMarker,
 * directly or wrapped in a MARKER tree item, does it loop again and set BREAKPOINT_ENABLED to
 * false on each one. Both loops unwrap elements the same way, so they must stay in step.
 */
package com.ca.intertest.handlers;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.TreeType;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeleteBreakpoint extends AbstractHandler {

	public DeleteBreakpoint() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection sel = HandlerUtil.getCurrentSelection(event);
		if (!(sel instanceof IStructuredSelection))
			return null;

		IStructuredSelection selected = (IStructuredSelection) sel;
		// When any element fails the check, nothing is changed, so a mixed selection is ignored as
		// a whole.
		if (checkOK(selected)) 
		{
			for (@SuppressWarnings("rawtypes")
			Iterator iterator = selected.toList().iterator(); iterator.hasNext();) 
			{
				Object obj = iterator.next();
				if (obj instanceof IT_TreeItem)
				{
					if (((IT_TreeItem) obj).getType() == TreeType.MARKER)
						obj = ((IT_TreeItem)obj).getObj();
				}
								
				if (obj instanceof IMarker) {
					final IMarker marker = (IMarker) obj;
					try {
						
						// A failure on one marker is logged, and the loop goes on with the rest.
						marker.setAttribute("BREAKPOINT_ENABLED", false);
						
					} catch (CoreException e) {
						// ignore but log
						Logger.loggit(e);
					}					
				}
			}
		}
		
		return null;
	}
	
	private boolean checkOK (IStructuredSelection selected)
	{
		// For an empty selection this starts as false and the loop never runs, so it stays false.
		boolean can = !selected.isEmpty();
		
		for (@SuppressWarnings("rawtypes")
			Iterator iterator = selected.toList().iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			
			if (obj instanceof IT_TreeItem)
			{
				if (((IT_TreeItem) obj).getType() == TreeType.MARKER)
					obj = ((IT_TreeItem)obj).getObj();
			}
			
			if (!(obj instanceof IMarker))
			{
				can = false;
				break;
			}

		}
		return can;
	}
}

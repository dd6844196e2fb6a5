/*
 * Removes server entries from the ServerList singleton after a confirmation dialog. execute goes
 * on only when checkOK finds a non-empty selection made wholly of ServerElement items. It then
 * asks the user and removes each item on a yes.
 */
package com.ca.intertest.handlers;

import com.ca.intertest.common.Messages;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeleteServer extends AbstractHandler {

	public DeleteServer() {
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
		if (checkOK(selected))
		{
			String msg = null;	
			// The wording depends on the count: two servers format DeleteServer_0 with 2, while
			// one server is named through its toString.
			if (selected.size() > 1) {
				msg = String.format(Messages.DeleteServer_0, selected.size());
			} else {
			
				Object obj = selected.getFirstElement();
				msg = String.format(Messages.ServerView_delete_obj, obj.toString());
	
			}
			Shell shell = HandlerUtil.getActiveShell(event);
			// Declining the question returns before any server is removed.
			if (!MessageDialog.openQuestion(shell, Messages.DeleteServer_1, msg))
				return null;
			
			for (@SuppressWarnings("rawtypes")
			Iterator iterator = selected.toList().iterator(); iterator.hasNext();) {
				
				Object obj = iterator.next();
				// The cast holds because checkOK has already rejected any element that is not a
				// ServerElement.
				ServerList.getInstance().removeServerElement((ServerElement)obj);
			}
		}
		return null;
	}
	
	private boolean checkOK (IStructuredSelection sel)
	{
		boolean ok = true;
		
		
		// An empty selection fails at once; otherwise the first element that is not a
		// ServerElement sets false and stops the scan.
		if (sel.isEmpty())
			ok = false;
		else
		{
			for (@SuppressWarnings("rawtypes")
			Iterator iterator = sel.toList().iterator(); iterator.hasNext();) {
				
				Object obj = iterator.next();
				if (!(obj instanceof ServerElement))
				{
					ok = false;
					break;
				}
			}
		}
		return ok;
	}

}

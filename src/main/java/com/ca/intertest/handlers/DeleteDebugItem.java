/*
 * Deletes debug sessions and debug files after the user confirms. execute builds a question from
 * the selection and shows it in a dialog. Only on a yes does it walk the selection, removing
 * sessions through the Debug singleton and files through the session that owns them. Each element
 * is treated as an IT_TreeItem, and the object it wraps decides the action.
 */
package com.ca.intertest.handlers;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeleteDebugItem extends AbstractHandler {

	public DeleteDebugItem() {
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
		String msg = null;
		
		// Several items give a count message, e.g. three selected items format DeleteDebugItem_0
		// with 3, while a single item is named as a session or a file.
		if (selected.size() > 1) {
			msg = String.format(Messages.DeleteDebugItem_0, selected.size());
		} else {
		
			Object obj = selected.getFirstElement();
			obj = ((IT_TreeItem)obj).getObj();
			
			if (obj instanceof debugSession) {
				msg = String.format(Messages.DeleteDebugItem_1, ((debugSession)obj).getName());
			} else if (obj instanceof debugFile) {
				msg = String.format(Messages.DeleteDebugItem_2, ((debugFile)obj).getName());

			}
		}
		
		Shell shell = HandlerUtil.getActiveShell(event);
		// openQuestion returns false when the user declines, and nothing is deleted.
		if (!MessageDialog.openQuestion(shell, Messages.DeleteDebugItem_3, msg))
		{
			return null;
		}

		// Work out what type we have
		for (@SuppressWarnings("rawtypes")
		Iterator iterator = selected.toList().iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			obj = ((IT_TreeItem)obj).getObj();
			
			if (obj instanceof debugSession) {
				Debug.getInstance().removeDebugSession((debugSession)obj);
			} else if (obj instanceof debugFile) {
				// A file is removed through its own session, not through the Debug singleton.
				debugSession ds = ((debugFile)obj).getSession();
				ds.deleteDebugfile((debugFile)obj);
			}
		}
		
		return null;
		
	}

}

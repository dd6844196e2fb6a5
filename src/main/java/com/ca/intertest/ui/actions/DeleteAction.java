/*
 * Deletes the debug sessions, debug programs and server elements selected in a view, after asking
 * the user to confirm. selectionChanged checks every element and stores the selection only when
 * all are deletable, so run sees either a checked selection or null. run builds a question naming
 * the single item, or giving the count when several are selected. It then removes each element
 * through its owner: sessions through Debug, debug files through their session, and server
 * elements through ServerList.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * DeleteAction - The action of deleting items.
 * Applicable to Sessions, DebugPrograms and server elements only.
 * Removes the selected items after confirmation. Before this action takes place the selected items will be checked to see if they are suitable for removal.
 */
public class DeleteAction implements IViewActionDelegate
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp"; 

	IViewPart view;
	/**
	 * Null whenever the last selection was not fully deletable, which makes run a no-op.
	 */
	private IStructuredSelection selection;

	/**
	 * delete
	 * 
	 * @param action
	 */
	public void run(IAction action) {
		if (selection == null) return;
		String question = null;
		if (selection.size() > 1) {
			question = String.format(Messages.DeleteAction_0, Integer.valueOf(selection.size())); 
		} else {
			Object obj = selection.getFirstElement();
			if (obj instanceof IT_TreeItem) {
				Object treeitem = ((IT_TreeItem)obj).getObj();
				if (treeitem instanceof debugSession) {
					question = String.format(Messages.DeleteAction_1, ((debugSession)treeitem).getName()); 				
				} else if (treeitem instanceof debugFile) {
					question = String.format(Messages.DeleteAction_2, ((debugFile)treeitem).getName()); 				
				}
			} else if (obj instanceof ServerElement) {
				question = String.format(Messages.ServerView_delete_obj, obj.toString());
			}
		}
		// A single item that is neither a session, a debug file nor a server element yields no
		// question, so nothing is deleted.
		if (question == null) return;
		// Declining the dialog returns before any element is removed.
		if (!MessageDialog.openQuestion(view.getSite().getShell(), Messages.DeleteAction_3, question)) return;

		for (Object obj : selection.toList()) {
			if (obj instanceof IT_TreeItem) {
				Object treeitem = ((IT_TreeItem)obj).getObj();
				if (treeitem instanceof debugSession) {
					Debug.getInstance().removeDebugSession((debugSession)treeitem);
				} else if (treeitem instanceof debugFile) {
					debugSession session = ((debugFile)treeitem).getSession();
					session.deleteDebugfile((debugFile)treeitem); 
				}
			} else if (obj instanceof ServerElement) {
				ServerList.getInstance().removeServerElement((ServerElement)obj);
			}
		}
	}

	/**
	 * Initialise view.
	 * @param view View part.
	 */
	public void init(IViewPart view) {
		this.view = view;
	}

	/**
	 * selectionChanged
	 * 
	 * @param action
	 * @param selection
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Assumes the view supplies a structured selection.
		IStructuredSelection sel = (IStructuredSelection)selection; 
		boolean enabled = !sel.isEmpty();
		for (Object obj : sel.toList()) {
			if (obj instanceof IT_TreeItem) { 
				obj = ((IT_TreeItem)obj).getObj();
				if (obj instanceof IDebug) {
					IDebug debugit = (IDebug)obj;
					debugSession session = debugit.getSession();
					// An item with no session is never blocked, and one in a debugging session is
					// blocked. A debug file in a debugging session is blocked only when it is a
					// monitor.
					boolean disable = (session==null) ? false : session.isDebugging();
					if (disable&&(debugit instanceof debugFile)) disable = ((debugFile)debugit).isMonitor();
					if (disable) {
						enabled = false;
						break;
					}
				} else {
					// A tree item wrapping anything other than a debug object disables the action
					// for the whole selection.
					enabled = false; 
					break;
				}
			} else if (obj instanceof ServerElement) {
				// Server elements are always allowed.
				continue;
			} else {
				enabled = false;
				break;
			}
		}
		this.selection = (enabled) ? sel : null;
		action.setEnabled(enabled);
	}
}

/*
 * Lets the user end a debug session picked in the debug tree. selectionChanged resolves a single
 * selected item to a session and enables the action only while that session is debugging. run
 * opens the CICS or batch disconnect wizard for that session. When the wizard finishes with OK,
 * run refreshes the tree from the remembered root and reselects the previous selection.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.views.debugtree.DebugTreeView;
import com.ca.intertest.wizards.BatchDebugDisconnectWizard;
import com.ca.intertest.wizards.CICSDebugDisconnectWizard;
import com.ca.intertest.wizards.DebugDisconnectWizard;
import com.ca.intertest.wizards.IntertestWizardDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 ** This action handler deals with closing down (killing) debug sessions
 **
 **/
public class KillDebugAction implements IViewActionDelegate {
	static String cacopyright =  "Copyright © 2016 Example Corp"; //$NON-NLS-1$

	private TreeViewer viewer;
	private IT_TreeItem root;
	private IStructuredSelection selected;
	private debugSession session = null;
	
	public void run(IAction action) {
		// just call the "wizard"
		if (session == null)
			return;
		DebugDisconnectWizard wizard;
		
		if (session.isCICS())
			wizard =  new CICSDebugDisconnectWizard(session);
		else
		    wizard =  new BatchDebugDisconnectWizard(session);
		IntertestWizardDialog dialog = new IntertestWizardDialog(null, wizard);
		dialog.create();
		// The tree is refreshed only when init found a DebugTreeView; labels are updated too, so
		// the session's changed state shows.
		if (dialog.open() == Window.OK && viewer != null) {
			viewer.refresh(root, true);
			if (selected != null)
				viewer.setSelection(selected);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		boolean enabled = false;

		// session is reset on every change, so run does nothing unless the latest selection
		// resolved to a session.
		session = null;
		if (selection instanceof IStructuredSelection) {
			selected = (IStructuredSelection)selection;
			if (selected.size() == 1) {
				Object obj = selected.getFirstElement();
			    if (obj instanceof IT_TreeItem) {
			    	root = ((IT_TreeItem)obj).getRoot();
			    	if (root != null) 
			    	    obj = root.getObj();		// get root object
			    }
			    // A debug file is mapped to its project's session through the Debug singleton; any
			    // other root object is used as the session itself.
			    if (obj instanceof debugFile)
			    	session = Debug.getInstance().getSession(((IDebug)obj).getResource().getProject());
			    else
			        session = (debugSession)obj;
				// getSession may return null here, which leaves the action disabled.
				enabled = session != null && session.isDebugging();		
			}
		}
		action.setEnabled(enabled);
	}

	public void init(IViewPart view) {
		if (view instanceof DebugTreeView) {
			viewer = ((DebugTreeView)view).getTreeViewer();
		}
		else
			viewer = null;
	}
}

/*
 * View action that interrupts a running batch debug job. selectionChanged reduces the single
 * selected element, or the object of its tree root, to a session. It enables the action only for a
 * batch session that is debugging, is not at a breakpoint and has a non-null SToken. run then
 * calls interrupJob on that session and refreshes the debug tree from the remembered root,
 * restoring the selection.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugBatchSession;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.views.debugtree.DebugTreeView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class AttentionDebugAction implements IViewActionDelegate
{
    static String cacopyright = "Copyright © 2016 Example Corp";

    private TreeViewer viewer;
    /**
     * Set only when the selected element is a tree item. A later selection of another kind leaves
     * the earlier root in place, and run refreshes that root.
     */
    private IT_TreeItem root;
    private IStructuredSelection selected;
    private debugSession session = null;

    public void run(IAction action)
    {
        if (session != null && session instanceof debugBatchSession)
            ((debugBatchSession)session).interrupJob();

        if (viewer != null)
        {
            viewer.refresh(root, true);
            if (selected != null)
                viewer.setSelection(selected);
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        boolean enabled = false;
        // Cleared first so a selection that does not resolve to a session disables the action
        // instead of reusing the previous one.
        session = null;
        if (selection instanceof IStructuredSelection)
        {
            selected = (IStructuredSelection)selection;
            if (selected.size() == 1)
            {
                Object obj = selected.getFirstElement();
                if (obj instanceof IT_TreeItem)
                {
                    root = ((IT_TreeItem)obj).getRoot();
                    if (root != null)
                        obj = root.getObj();
                }
                if (obj instanceof debugFile)
                    session = Debug.getInstance().getSession(((IDebug)obj).getResource().getProject());
                else if (obj instanceof debugSession)
                    session = (debugSession)obj;

                if (session != null && session.isBatch() == true)
                {
                    enabled = session.isDebugging() && !session.isAtBreakpoint();
                    if (enabled == true)
                    {
                        enabled = ((debugBatchSession)session).getSToken() != null;
                    }
                }
            }
        }
        action.setEnabled(enabled);
    }

    public void init(IViewPart view)
    {
        // For any other view, viewer is null and run interrupts the job without refreshing a tree.
        if (view instanceof DebugTreeView)
        {
            DebugTreeView debugtreeview = (DebugTreeView)view;
            viewer = debugtreeview.getTreeViewer();
        }
        else
            viewer = null;
    }
}

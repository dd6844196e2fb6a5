/*
 * Base class for view actions that work on a debug session stopped at a breakpoint.
 * selectionChanged reduces a single selected element to a debugSession in the shared session
 * field, and enables the action only when that session is at a breakpoint. init keeps either the
 * debug tree's viewer or a page book view for subclasses to use. Subclasses implement run and can
 * call refocus to redraw and reselect the item afterwards.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.views.debugtree.DebugTreeView;

import java.util.HashMap;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.PageBookView;

public abstract class AbstractDebuggingAction implements IViewActionDelegate
{
    static String cacopyright =   "Copyright © 2016 Example Corp";

    protected TreeViewer viewer;
    protected IStructuredSelection selected;
    protected debugSession session = null;
    protected PageBookView book = null;

    @Override
    public abstract void run(IAction action);

    public void dispose()
    {
    }

    /**
     * Refreshes the first selected element with its labels, then puts the remembered selection
     * back so the same item stays selected. Nothing happens if init found no tree viewer or no
     * structured selection has arrived.
     */
    protected void refocus()
    {
        if (viewer != null && selected != null)
        {
            viewer.refresh(selected.getFirstElement(), true);
            viewer.setSelection(selected);
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        boolean enabled = false;
        // Clearing session first means a selection that resolves to nothing never keeps the
        // session from an earlier selection.
        session = null;
        if (selection instanceof IStructuredSelection)
        {
            selected = (IStructuredSelection)selection;
            if (selected.size() == 1)
            {
                Object obj = selected.getFirstElement();
                if (obj instanceof IT_TreeItem)
                {
                    // A tree item is replaced by the object of its root, so any node under a file
                    // or a session leads to that root's session.
                    IT_TreeItem root = ((IT_TreeItem)obj).getRoot();
                    if (root != null)
                        obj = root.getObj();
                }
                if (obj instanceof debugFile)
                    session = Debug.getInstance().getSession(((IDebug)obj).getResource().getProject());
                else if (obj instanceof HashMap)
                {
                    // A map element passes its session under the "session" key; any other value
                    // there leaves session null and the action disabled.
                    Object value = ((HashMap<?,?>)obj).get("session");
                    if (value instanceof debugSession)
                        session = (debugSession)value;
                }
                else if (obj instanceof debugSession)
                    session = (debugSession)obj;
                else
                    session = null;
                if (session != null)
                    enabled = session.isAtBreakpoint();
            }
        }
        action.setEnabled(enabled);
    }

    public void init(IViewPart view)
    {
        if (view instanceof DebugTreeView)
        {
            DebugTreeView debugtreeview = (DebugTreeView)view;
            viewer = debugtreeview.getTreeViewer();
        }
        else if (view instanceof PageBookView)
            book = (PageBookView)view;
        else
            viewer = null;
    }
}

/*
 * Opens selected files in the lister editor, either as a view action or on a double click.
 * selectionChanged looks for the first element, after unwrapping tree items, that is a debugFile
 * or an IFile, and decides from it whether the action is enabled. It keeps the whole selection
 * only when enabled. run then opens an editor for every element that resolves to a file, and
 * doubleClick performs both steps with a null action.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.debug.debugFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

public class BrowseAction implements IViewActionDelegate, IDoubleClickListener
{
    static String cacopyright =   "Copyright © 2016 Example Corp";

    private IStructuredSelection selection;
    private IViewPart view;

    public void init(IViewPart view)
    {
        this.view = view;
    }

    public void run(IAction action)
    {
        // selection is null when the last selectionChanged disabled the action.
        if (selection == null) return;

        IWorkbenchPage page = view.getSite().getPage();
        for (Object obj : selection.toList())
        {
            IResource file = null;
            if (obj instanceof IT_TreeItem)
            {
                Object treeitem = ((IT_TreeItem)obj).getObj();
                if (treeitem instanceof debugFile)
                    file = ((debugFile)treeitem).getResource();
                else if (treeitem instanceof IFile)
                    file = (IResource)treeitem;
            }
            else if (obj instanceof IFile)
                file = (IResource)obj;
            // Elements that resolve to no file are skipped, and a failure to open an editor is
            // ignored so the remaining files still open.
            if (file != null)
                try
                {
                    page.openEditor(new FileEditorInput((IFile)file), "com.ca.intertest.ui.lister"); //$NON-NLS-1$
                }
                catch (PartInitException e) {}
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        IStructuredSelection sel = (IStructuredSelection)selection;
        boolean enabled = false;
        // Only the first matching element decides. A debugFile that is not a program disables the
        // action even if a later element is an IFile, while a program first lets run open every
        // file in the selection.
        for (Object obj : sel.toList())
        {
            if (obj instanceof IT_TreeItem)
                obj = ((IT_TreeItem)obj).getObj();
            if (obj instanceof debugFile)
            {
                enabled = ((debugFile)obj).isProgram();
                break;
            }
            else if (obj instanceof IFile)
            {
                enabled = true;
                break;
            }
        }
        this.selection = enabled ? sel : null;
        // action is null when the call comes from doubleClick.
        if (action != null)
            action.setEnabled(enabled);
    }

    public void doubleClick(DoubleClickEvent event)
    {
        selectionChanged(null, event.getSelection());
        run(null);
    }
}

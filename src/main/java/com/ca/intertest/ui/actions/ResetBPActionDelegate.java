/*
 * Popup menu delegate that supplies a ResetBPAction for the ruler of a lister editor. The base
 * class calls createAction and manages the action. The overridden methods only forward to the
 * superclass.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * popup menu action to have the program execution contine at a
 * breakpoint before the verb at the current line
 */
public class ResetBPActionDelegate extends AbstractRulerActionDelegate {
    
    static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$

    /*  (non-Javadoc)
     * Method declared in AbstractRulerActionDelegate
     */
    @Override
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        // Only lister editors get the action; for any other editor the base class receives null.
        if (editor instanceof ListerEditor) {
            return new ResetBPAction(editor, rulerInfo);
        }
        return null;
    }

    @Override
    public void run(IAction action) {
        // Forwarding keeps the base class behaviour, which updates the created action before
        // running it.
        super.run(action);
    }
    
    @Override
	public void selectionChanged(IAction action, ISelection selection) {
    	super.selectionChanged(action,selection);
    }

    @Override
	public void init(IAction action) {
    	super.init(action);
    }

    @Override
	public void setActiveEditor(IAction callerAction, IEditorPart targetEditor) {
    	super.setActiveEditor(callerAction, targetEditor);
    }

}

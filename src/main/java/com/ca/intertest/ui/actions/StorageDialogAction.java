/*
 * Opens a storage wizard for the active ListerEditor, and is enabled only when that editor's
 * resource maps to a CICS session stopped at a breakpoint. setActiveEditor records the editor,
 * selectionChanged sets the enabled state from it, and run builds the wizard against it.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.wizards.MemoryWizardDialog;
import com.ca.intertest.wizards.StorageWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Opens the storage wizard dialog for a program being debugged.
 */
public class StorageDialogAction implements IEditorActionDelegate {
	static String cacopyright = "Copyright © 2016 Examplesoft";

    /**
     * The editor to show.
     */
    private ListerEditor editor;

    /**
     * Constructs the object.
     */
    public StorageDialogAction() {
    }

    /**
     * @see IEditorActionDelegate#setActiveEditor
     */
    @Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        // Any other editor clears the field, and the action is disabled at the next selection
        // change.
        if(targetEditor instanceof ListerEditor) {
            editor = (ListerEditor) targetEditor;
        }else {
            editor = null;
        }
    }

    /**
     * Runs the action.
     * 
     * @see IActionDelegate#run
     */
    public void run(IAction action) {
        // The wizard is initialised with the editor before the dialog is created and opened; the
        // dialog's result is not used.
        Shell shell = editor.getSite().getShell();
        StorageWizard wizard = new StorageWizard();
        wizard.init(editor);
        MemoryWizardDialog dialog = new MemoryWizardDialog(shell, wizard);
        dialog.create();
        dialog.open();
    }

    /**
     * @see IActionDelegate#selectionChanged
     */
    public void selectionChanged(IAction action, ISelection selection) {

        boolean enabled = false;
        if(editor != null) {
          debugSession session =
            Debug.getInstance().getSession(editor.getResource());

          // Batch sessions and resources with no session leave the action disabled.
          if(session != null && session.isCICS())
            enabled = session.isAtBreakpoint();
        }

        action.setEnabled(enabled);
    }
}

/*
 * Editor action that opens the channel wizard for a lister editor. setActiveEditor keeps the
 * editor only when it is a ListerEditor. selectionChanged enables the action only when that
 * editor's session is CICS and stopped at a breakpoint. run builds the wizard on the editor's
 * shell.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.wizards.ChannelWizard;
import com.ca.intertest.wizards.MemoryWizardDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class ChannelDialogAction implements IEditorActionDelegate {
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	private ListerEditor editor;

	public ChannelDialogAction() {
	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Any other editor clears the field, which leaves the action disabled.
		if (targetEditor instanceof ListerEditor) {
			this.editor = (ListerEditor) targetEditor;
		} else {
			this.editor = null;
		}
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// Uses the editor kept by setActiveEditor; the action is enabled only while that editor is
		// set.
		Shell shell = this.editor.getSite().getShell();

		ChannelWizard wizard = new ChannelWizard();
		wizard.init(this.editor);
		MemoryWizardDialog dialog = new MemoryWizardDialog(shell, wizard);
		dialog.create();
		dialog.open();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		boolean enabled = false;
		if (this.editor != null) {
			// The session is found by the editor's resource; no session, or a session that is not
			// CICS, leaves the action disabled.
			debugSession session = Debug.getInstance().getSession(this.editor.getResource());
			if (session != null) {
				if (session.isCICS())
					enabled = session.isAtBreakpoint();
			}
		}
		action.setEnabled(enabled);
	}
}

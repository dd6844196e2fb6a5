/*
 * Runs a CICS new copy for a program taken from the debug view, or typed into a dialog when the
 * selection names none. selectionChanged clears the session and program, derives them again from
 * the first selected tree item, and enables the action only when a session was found. run uses
 * both fields, asks for a program name through NewCopyDialog if none was derived, and hands the
 * work to NewCopy. init must run first to supply the shell for these dialogs.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.TreeType;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.dialogs.NewCopyDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Issues new copy of a running CICS program.
 */
public class NewCopyAction implements IViewActionDelegate {
	
	private Shell shell;
	private String program;
	private debugSession session;
	
	/**
	 * Constructs new copy action.
	 */
	public NewCopyAction() {}
	
	/**
	 * Initializes new copy action.
	 * @param part host view
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart part) {
		shell = part.getSite().getShell();
	}
	
	/**
	 * Execute action on specific selection.
	 * @param action action
	 */
	public void run(IAction action) {
		// With no program from the selection, the user is asked for one, and cancelling ends the
		// action. The typed name stays in program, so a later run reuses it without asking until
		// the selection changes.
		if (program == null || program.length()==0) {
		NewCopyDialog dialog = new NewCopyDialog (shell);
		dialog.create();
		if (dialog.open() != IDialogConstants.OK_ID) return;
		program = dialog.getProgram();
		}
        // An empty name from the dialog does nothing.
        if (program.length() > 0) {
            NewCopy newcopy = new NewCopy(shell, session, program);
		
		newcopy.run();
	}
	}
	
	/**
	 * Handles changes in selection.
	 * @param action action
	 * @param selection selection
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
        // Both fields are reset on every change, so values from an earlier selection do not carry
        // over.
        session = null;
		program = null;
		IStructuredSelection sel = (IStructuredSelection) selection;
		Object obj = sel.getFirstElement();
		if (obj instanceof IT_TreeItem) {
			IT_TreeItem root = ((IT_TreeItem) obj).getRoot();
			// Under a session root, the session is kept only while it is a CICS session that is
			// debugging; only then is the item unwrapped to its object.
			if (root != null && root.getType() == TreeType.SESSION) {
				session = (debugSession) root.getObj();
                if (session.isCICS() && session.isDebugging()) {
                    obj = ((IT_TreeItem) obj).getObj();
                } else {
                	session = null;
                }
               
			}
			// This is reached only after the unwrap above. The file's own session replaces the
			// root's, and program is set only for program files, so other files leave run to ask
			// for a name.
			if (obj instanceof debugFile) {
				debugFile debugfile = (debugFile) obj;
				session = debugfile.getSession();
				if (debugfile.isProgram()) {
					program = debugfile.getName(); 
				}
			}
		}		
		// The action is enabled exactly when a debugging CICS session was found.
		action.setEnabled(session != null);
	}  //end 'selectionChanged()'

	static String cacopyright = "Copyright " + "\u00A9" + " 2016 Example Vendor";//$NON-NLS-1$ //$NON-NLS-2$
}

/*
 * Opens the composite setup wizard for a program picked in a view. selectionChanged walks the
 * selection, replacing tree items with the objects they wrap and workspace files with their debug
 * resources. It stores the first program debugFile it finds in file. run opens the wizard for that
 * file with the standard composite type.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.TreeType;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.wizards.CompositeSetupPage;
import com.ca.intertest.wizards.CompositeSetupWizard;
import com.ca.intertest.wizards.IntertestWizardDialog;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class CompositeAction implements IViewActionDelegate {
	
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	private IViewPart view;
	private static final Debug debug = Debug.getInstance();
	/**
	 * Set by selectionChanged; while it is null, run returns without opening anything.
	 */
	private debugFile file = null;

	public CompositeAction() {
	}

	public void init(IViewPart view) {
		this.view = view;
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		if(this.file == null)
			return;
		CompositeSetupWizard wizard = new CompositeSetupWizard(this.file, CompositeSetupPage.CompositeType.STANDARD, null, true);
		IntertestWizardDialog dialog = new IntertestWizardDialog(null, wizard);
		dialog.create();
		dialog.open();
	
	}

	public void selectionChanged(IAction action, ISelection selection) {
		IStructuredSelection sel = (IStructuredSelection) selection;
		List<Object> selected = sel.toList();
		boolean	enabled = false;
		// Cleared before the scan, so a stale file from an earlier selection is never used.
		this.file = null;
		for (Object obj : selected) {
			if (obj instanceof IT_TreeItem) {
				IT_TreeItem root = ((IT_TreeItem) obj).getRoot();
				if (root != null) {
					// An item under a session that is not a CICS session being debugged ends the
					// scan, and the action stays disabled.
					if (root.getType() == TreeType.SESSION) {
						debugSession session = (debugSession) root.getObj();
						if (!session.isCICS() || !session.isDebugging())
							break;
					}
				}
				// A tree item is replaced by the object it wraps before the type checks.
				obj = ((IT_TreeItem) obj).getObj();
			}
			if (obj instanceof debugFile)
				this.file = (debugFile) obj;
			else if (obj instanceof IFile)
				this.file = (debugFile) debug.getResource((IFile) obj);
			
			// The first program found wins; for example, a non-program file followed by a program
			// enables the action for the program.
			if(this.file != null && this.file.isProgram()) {
				enabled = true;
				break;
			}
		}
		if (action != null)
			action.setEnabled(enabled);		
	}
}

/*
 * Opens the core wizard with a register request built from the focused cell of the register view,
 * for monitored debug files at a breakpoint. selectionChanged refreshes the page, debug item and
 * editor from the book's current page, enables the action whenever such a file is at a breakpoint,
 * and keeps the selected row in treeobject only when it belongs to the REGS or REGS64 group. Only
 * CICS sessions or language code 16 get a request built: run turns the focused column and the
 * stored row into a register number and formats it. Otherwise the wizard gets an empty string.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.RegisterViewData;
import com.ca.intertest.ui.views.data.RegisterViewPage;
import com.ca.intertest.ui.views.data.RegisterViewPageBook;
import com.ca.intertest.wizards.CoreWizard;
import com.ca.intertest.wizards.MemoryWizardDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;

/**
 * CoreRegisterItemAction - Creates an Interactive Statement for the selected register.
 */
public class CoreRegisterItemAction implements IViewActionDelegate 
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp"; 
	/**
	 * Batch form; register 6 yields "R6".
	 */
	private static final String BATCH_REQUEST = "R%1$d";
	/**
	 * The doubled percent is a literal percent in String.format, so register 6 yields "%R6".
	 */
	private static final String CICS_REQUEST = "%%R%1$d";
	private RegisterViewPageBook book = null;
    private RegisterViewPage page = null;
    private debugFile debugitem;
    private ListerEditor editor;
    private TreeObject treeobject;

	/**
	 * Initialise page.
	 * @param page Register view data view page.
	 */
	public void init(IPage page) {
    	if(page instanceof RegisterViewPage) {
    		this.page = (RegisterViewPage)page;
        	// A debug item that is not a debugFile is stored as null, which keeps selectionChanged
        	// from enabling the action.
        	debugitem = this.page.getDebugitem() instanceof debugFile ? (debugFile)this.page.getDebugitem() : null;
        	editor = this.page.getEditor();
    	} else {
    		this.page = null;
    		debugitem = null;
    		editor = null;
    	}
	}
			
	/**
	 * Initialise book.
	 * @param view Paging book view.
	 */
	public void init(IViewPart view) {
		if (view instanceof RegisterViewPageBook) book = (RegisterViewPageBook)view;
	}

	/**
	 * Creates Interactive Statement.
	 * 
	 * @param action
	 */
	public void run(IAction action) {
		if(book != null) init(book.getCurrentPage());
	    if (page == null || !page.getSession().isAtBreakpoint() || !debugitem.isMonitor()) {
	    	action.setEnabled(false);
	    	return;
	    }
		int column;
		String regstring = "";
		int rowindex = -1;
		try {
			// The first column holds the row name, so register columns start at 1
			column = page.getViewer().getColumnViewerEditor().getFocusCell().getColumnIndex()-1;
		} catch (NullPointerException e) {
			// With no focused cell the call chain throws, the column becomes -1, and the wizard
			// opens with an empty request.
			column = -1;
		}
		if (column >= 0) {
			if (debugitem.getSession().isCICS() || debugitem.getLanguage()==16) {
				int realChildnameLen;
				if (treeobject != null) {
					String rowname = treeobject.getName();
					// Rows in or named VREG may match any childname entry; other rows are matched
					// only against the first four entries.
					if ((treeobject.getParent() != null && treeobject.getParent().getName().equals("VREG")) || rowname.equals("VREG")) { //$NON-NLS-1$
						realChildnameLen = RegisterViewData.childname.length;
					} else {
						realChildnameLen = 4;
					}
					for (int ix = 0; ix < realChildnameLen; ix++) {
						if (RegisterViewData.childname[ix].equals(rowname)) {
							rowindex = ix;
							break;
						}
					}
				}
				if (rowindex != -1) {
					// Each row spans four registers: focused column index 3 gives column 2, and a
					// row matching childname[1] gives 2 + 1*4 = register 6.
					int register = column+(rowindex*4);
					String format;
					if(debugitem.getSession().isCICS()) {
						format = CICS_REQUEST;
					} else {
						format = BATCH_REQUEST;
					}
					regstring = String.format(format, register);
				}
			}
		}
		CoreWizard wizard = new CoreWizard();
		wizard.initCmd(editor, regstring, false);    		
		MemoryWizardDialog dialog = new MemoryWizardDialog(page.getSite().getShell(),wizard);
		dialog.create();
		dialog.open();
	}

	/**
	 * Called when selection in the tree changes.
	 * 
	 * @param action Action to fire
	 * @param selection TreeObject
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first, so run never uses a row from an earlier selection.
		treeobject = null;
		// If no selection.
		if (selection == null) {
			action.setEnabled(false);
			return;
		}
		boolean enabled = false;
		if(book != null) init(book.getCurrentPage());
		if (page != null && debugitem != null && page.getSession().isAtBreakpoint() && debugitem.isMonitor()) {
			if (debugitem.getSession().isCICS() || debugitem.getLanguage()==16) {
				IStructuredSelection currentselection = (IStructuredSelection)selection;
				if (currentselection.size() == 1) {
					Object item = currentselection.getFirstElement();
					if (item instanceof TreeObject) {
						treeobject = (TreeObject)item;
						TreeObject parent = treeobject.getParent();
						// A row without a parent is judged by its own name, so a top-level REGS or
						// REGS64 row is kept.
						String parentname = (parent == null)?treeobject.getName():parent.getName();
						if ((!"REGS".equals(parentname) && !"REGS64".equals(parentname))) { //$NON-NLS-N$
							treeobject = null;
						}
					}
				}
			}
			// Enabled even when no row was kept; run then sends an empty request.
			enabled = true;
		}
		action.setEnabled(enabled);
	}
}

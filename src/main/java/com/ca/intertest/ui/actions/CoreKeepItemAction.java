/*
 * Opens the core wizard dialog for the item selected in the current data view page, so an
 * interactive statement can be built for it while the session is at a breakpoint. selectionChanged
 * and run both re-read the book's current page through init(IPage), which refreshes the page,
 * debug item and editor fields. selectionChanged decides enablement and leaves the chosen tree
 * object in object, and run reads it to pick how the wizard is initialised.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.data.AbstractDataViewPageBook;
import com.ca.intertest.wizards.CoreWizard;
import com.ca.intertest.wizards.MemoryWizardDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;

/**
 * CoreKeepItemAction - Creates an Interactive Statement for the selected item.
 */
public class CoreKeepItemAction implements IViewActionDelegate 
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp"; 
    /**
     * Set by init(IViewPart) only when the view is a data view page book; while null, the page
     * fields come only from direct init(IPage) calls.
     */
    private AbstractDataViewPageBook book = null;
    private AbstractDataViewPage page = null;
    /**
     * Tree object handed from selectionChanged to run; null means an empty selection, which run
     * turns into a blank statement.
     */
    protected Object object = null;
    private IDebug debugitem;
    protected ListerEditor editor;
    private boolean expression;
    
	/**
	 * Initialise page.
	 * @param page Paging book data view page.
	 */
	public void init(IPage page) {
    	// Any other kind of page clears all three fields, so run returns early and
    	// selectionChanged disables the action.
    	if(page instanceof AbstractDataViewPage) {
    		this.page = (AbstractDataViewPage)page;
    		debugitem = this.page.getDebugitem();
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
		if (view instanceof AbstractDataViewPageBook) book = (AbstractDataViewPageBook)view;
	}
	
	/**
	 * Creates Interactive Statement.
	 * 
	 * @param action
	 */
	public void run(IAction action) {
		TreeObject obj;
		if(book != null) init(book.getCurrentPage());
		// Checked again because the page may have changed or resumed since selectionChanged
		// enabled the action.
		if (page == null || !page.getSession().isAtBreakpoint()) return;
		TreeObject treeobject = (TreeObject)object;
		boolean exprFlag = ((treeobject==null)?false:
			treeobject.getAttribute("dataflag").equals("CORE_EXPRESSION"));
		boolean kw = ((treeobject==null)?false:
			treeobject.getAttribute("dataflag").equals("DATAVIEW_KEYWORD"));
		CoreWizard wizard = new CoreWizard();
		// Branch order matters: a null object gives a blank statement, and a keyword item wins
		// over the type and expression checks. Any other item that is neither type 1 nor flagged
		// as an expression leaves the wizard uninitialised before the dialog opens.
		if (treeobject==null) {  //blank line
			wizard.init(editor);    		
		} else if (kw) {
			// Only an exact two-part name fills both values, so "X.Y" gives "X" and "Y", while
			// "A.B.C" or a name with no dot leaves both empty.
			String ar[] = treeobject.getAlternateName().split("[.]");
			String l = "";
			String c = "";
			if (ar.length == 2) {
				l = ar[0];
				c = ar[1];
			}
			wizard.initCmd(editor, treeobject.getAttribute("DATAVIEW_KEYWORD"), false, l, c, treeobject);
		} else if (treeobject.getType() == 1 || exprFlag) {
			if (!exprFlag) {
				int statementnumber;
	    		obj = treeobject;
				statementnumber = ((Integer)Attribute.getValue("statementnumber", obj)).intValue();  //$NON-NLS-N$
				wizard.initVar(editor, obj, statementnumber);    				
			} else {
				wizard.initCmd(editor, treeobject.getAlternateName(), false);
			}
		}		
		// The dialog opens from the page's shell whichever branch ran above.
		MemoryWizardDialog dialog = new MemoryWizardDialog(page.getSite().getShell(),wizard);
		dialog.create();
		dialog.open();
	}

	/**
	 * Called when selection in the tree changes
	 * 
	 * @param action The action to fire.
	 * @param selection Tree object selected ready to be added to an Interactive Statement.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// If selection is null
		if (selection == null) {
			action.setEnabled(false);
			return;
		}
		boolean enabled = false;
		if(book != null) init(book.getCurrentPage());
		// Cleared before any check, so a rejected or multi-item selection leaves no stale object
		// for run.
		object = null; // This applies to both
		if (this.page != null && this.page.getSession().isAtBreakpoint()) {
			IStructuredSelection currentselection = (IStructuredSelection)selection;
			if (currentselection.size() == 1) {
				Object item = currentselection.getFirstElement();
				if ((item instanceof TreeObject) && item != null) {
					TreeObject obj = (TreeObject)item;
					expression = obj.getAttribute("dataflag").equals("CORE_EXPRESSION");
					if (expression || obj.getType() == 1) {
						enabled = true;
						object = obj;
					}
				}
			} else {
				// A multi-item selection stays disabled, but an empty one is accepted and enables
				// the action with a null object.
				if (currentselection.isEmpty()) {
					object = null;
					enabled = true; // Empty selection valid for this function
				}
			}
		}
		// Even a valid selection is disabled, and its object dropped, unless the page's debug item
		// is a debugFile.
		if (enabled && page != null && !(debugitem instanceof debugFile)) {
			enabled = false;
			object = null;
		}
		action.setEnabled(enabled);
	}

}

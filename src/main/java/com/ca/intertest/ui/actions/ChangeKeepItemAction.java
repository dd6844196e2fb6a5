/*
 * Lets the user change the value of one variable or expression picked in a data view page, from a
 * view menu or by double-clicking a tree row. selectionChanged checks the session and selection,
 * and stores the chosen TreeObject in object. run then opens one of three editors: the memory
 * wizard for long, grouped or expression items, an array dialog for arrays, or a value dialog for
 * anything else. Both methods first re-read the book's current page through init(IPage), so the
 * action follows whichever page is showing. After a variable is edited, the page is resized.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.Variable;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.dialogs.DataViewArrayDialog;
import com.ca.intertest.dialogs.DataViewValueDialog;
import com.ca.intertest.tools.MFAddress;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.data.AutoDataViewPage;
import com.ca.intertest.wizards.CoreWizard;
import com.ca.intertest.wizards.MemoryWizardDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;

public class ChangeKeepItemAction implements IViewActionDelegate,
		 IDoubleClickListener {
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	/**
	 * Items longer than this configured length go to the memory wizard instead of the value
	 * dialog; the value is read once, when the action is created.
	 */
	protected final int maxlength = IntertestPlugin.getConfigurationPreferences().getInt("DATAVIEW_MAXLENGTH");
	private PageBookView book = null;
	private AbstractDataViewPage page = null;
	protected Object object = null;
	/**
	 * Debug item of the current page; selectionChanged enables the action only when this is a
	 * debugFile.
	 */
	protected IDebug debugitem;

	public ChangeKeepItemAction() {
	}

	/**
	 * @see IDoubleClickListener#doubleClick(DoubleClickEvent)
	 */
	public void doubleClick(DoubleClickEvent event) {
		// Runs the selection checks with no action, so object is either set or cleared; if the
		// checks fail, object is null and run does nothing.
		selectionChanged(null, event.getSelection());
		run(null);
	}

	/**
	 * For a data view page, stores the page and its debug item; for any other page the debug item
	 * is cleared, so selectionChanged then disables the action.
	 */
	public void init(IPage page) {
		if (page instanceof AbstractDataViewPage) {
			this.page = (AbstractDataViewPage) page;
			this.debugitem = this.page.getDebugitem();
		} else {
			page = null;
			this.debugitem = null;
		}
	}

	/**
	 * Only a PageBookView is kept; otherwise book stays null and the page must come from
	 * init(IPage).
	 */
	public void init(IViewPart view) {
		if (view instanceof PageBookView)
			this.book = (PageBookView) view;
	}

	public void run(IAction action) {
		if (this.object instanceof TreeObject) {
			// The book may have switched pages since the selection was made, so the current page
			// is fetched again.
			if (book != null)
				init(this.book.getCurrentPage());
			if (this.page != null && !this.page.isBackTraceStop()) {
				TreeObject treeobject = (TreeObject) this.object;
				// The dataflag attribute separates expressions and keyword items from plain
				// variables; keyword items carry no statement number.
				boolean expression = "CORE_EXPRESSION".equals(treeobject.getAttribute("dataflag"));
				boolean keyword = "DATAVIEW_KEYWORD".equals(treeobject.getAttribute("dataflag"));
				// Only expressions and items of type 1 can be edited; any other item falls through
				// and no dialog opens.
				if (expression || treeobject.getType() == 1) {
					int length = (Integer) (Attribute.getValue("length", treeobject));
					// determine active shell
					Shell shell = this.page.getSite().getShell();
					int dmax1 = (Integer) Attribute.getValue("gt_dmax1", treeobject);
					boolean groupVar = checkChildren(treeobject);
					// Example: with DATAVIEW_MAXLENGTH at 256, a 300-byte field opens the memory
					// wizard, while a 4-byte field with gt_dmax1 of 10 gets the array dialog.
					if (length > maxlength || expression || groupVar) {
						int stmt = 0;
						// Keyword items keep statement number 0.
						if (!keyword)
							stmt = (Integer) Attribute.getValue("statementnumber", treeobject);
						CoreWizard wizard = new CoreWizard();
						if (expression) {
							wizard.initCmd(this.page.getEditor(), treeobject.getAlternateName(), false);
						} else {
							// A variable with no backing data cannot be edited, so the user is
							// told and run returns before the resize.
							if (treeobject.getBackingdata() == null) {
								String str = Messages.ChangeKeepItemAction_3 + treeobject.getName();
								MessageDialog.openInformation(this.page.getSite().getShell(), Messages.ChangeKeepItemAction_4, str);
								return;
							}
							wizard.initVar(this.page.getEditor(), treeobject, stmt);
						}
						MemoryWizardDialog dialog = new MemoryWizardDialog(shell, wizard);
						dialog.create();
						dialog.open();
					} else if (dmax1 > 0 && !(this.page instanceof AutoDataViewPage) && treeobject.getAttribute("arraycell").length() <= 0) {
						DataViewArrayDialog dlgDVArray = new DataViewArrayDialog(this.page.getSite().getShell());
						dlgDVArray.init((Variable) treeobject, this.page);
						dlgDVArray.open();
					} else {
						DataViewValueDialog dlgDVValue = new DataViewValueDialog(shell);
						MFAddress addr = treeobject.getAddress();
						// An item with no address gets one from its offset within its parent. For
						// example, offsets 24 and 8 give ZERO_ADDR plus 16. The address is stored
						// on the item, so later edits reuse it.
						if (addr.equals(MFAddress.ZERO_ADDR)) {
							int offset = (Integer) (Attribute.getValue("structureoffset", treeobject));
							int parentoffset = (Integer) (Attribute.getValue("structureoffset", treeobject.getParent()));
							addr = addr.add(offset - parentoffset);
							treeobject.setAddress(addr);
						}
						if (treeobject.getBackingdata() == null) {
							String str = Messages.ChangeKeepItemAction_6 + treeobject.getName();
							MessageDialog.openInformation(this.page.getSite().getShell(), Messages.ChangeKeepItemAction_7, str);
							return;
						}
						dlgDVValue.init((Variable) treeobject, this.page.getSession());
						dlgDVValue.open();
					}
					// Expressions skip the resize.
					if (!expression)
						this.page.reSize();
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		boolean enabled = false;
		if (this.book != null)
			init(this.book.getCurrentPage());
		// object is cleared first, so any failed check leaves run with nothing to act on.
		this.object = null;
		// if items selected are expressions or variables and there is a
		// current page and the session is at a breakpoint then
		// the menu is enabled

		if (this.page != null && this.page.getSession().isAtBreakpoint()) {
			// The selection is assumed to be structured; a single expression or Variable is
			// stored.
			IStructuredSelection sel = (IStructuredSelection) selection;
			if (sel.size() == 1) {
				Object obj = sel.getFirstElement();
				if (obj instanceof TreeObject) {
					TreeObject treeobject = (TreeObject) obj;
					if (treeobject.getAttribute("dataflag").equals("CORE_EXPRESSION") || 
							treeobject instanceof Variable) {
						enabled = true;
						this.object = treeobject;
					}
				}
			}
		}
		
		// Editing is allowed only when the page's debug item is a debugFile.
		if (enabled && !(this.debugitem instanceof debugFile)) {
			enabled = false;
			this.object = null;
		}

		// action is null when this is called from doubleClick.
		if (action != null) {
			action.setEnabled(enabled);
		}
	}
	
	/**
	 * True for a group item, meaning one that has children that are not all index nodes; run sends
	 * such items to the memory wizard.
	 */
	public boolean checkChildren(TreeObject treeobject) {
		if(!treeobject.allChildrenAreIndex() && treeobject.hasChildren())
			return true;
		return false;
	}
}

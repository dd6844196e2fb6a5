/*
 * Edits one variable shown in a structure wizard page. The page is supplied through
 * init(IWizardPage), because init(IViewPart) does nothing. selectionChanged stores the chosen
 * TreeObject in object. run opens an array dialog for arrays or a value dialog for simple fields,
 * while long, grouped or expression items only get a warning. After any change to a non-expression
 * item, the page's tree is refreshed and fully expanded.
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
import com.ca.intertest.wizards.CoreStructurePage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ChangeStructureItemAction implements IViewActionDelegate,
		 IDoubleClickListener {
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	/**
	 * Items longer than this configured length cannot be edited here; the value is read once, when
	 * the action is created.
	 */
	protected final int maxlength = IntertestPlugin.getConfigurationPreferences().getInt("DATAVIEW_MAXLENGTH");
	private CoreStructurePage page = null;
	protected Object object = null;
	protected IDebug debugitem;

	
	
	public ChangeStructureItemAction() {
	}

	/**
	 * @see IDoubleClickListener#doubleClick(DoubleClickEvent)
	 */
	public void doubleClick(DoubleClickEvent event) {
		selectionChanged(null, event.getSelection());
		run(null);
	}

	/**
	 * For a structure page, stores the page and its debug item; for any other page the debug item
	 * is cleared, which keeps the action disabled.
	 */
	public void init(IWizardPage page) {
		if (page instanceof CoreStructurePage) {
			this.page = (CoreStructurePage) page;
			this.debugitem = this.page.getDebugitem();
		} else {
			page = null;
			this.debugitem = null;
		}
	}

	/**
	 * Does nothing; until init(IWizardPage) is called, page stays null and the action stays
	 * disabled.
	 */
	public void init(IViewPart view) {

	}

	public void run(IAction action) {
		if (this.object instanceof TreeObject) {
			if (this.page != null && !this.page.isBackTraceStop()) {
				TreeObject treeobject = (TreeObject) this.object;
				boolean expression = "CORE_EXPRESSION".equals(treeobject.getAttribute("dataflag"));
				// Only expressions and items of type 1 are handled.
				if (expression || treeobject.getType() == 1) {
					int length = (Integer) (Attribute.getValue("length", treeobject));
					// determine active shell
					Shell shell = this.page.getShell();
					int dmax1 = (Integer) Attribute.getValue("gt_dmax1", treeobject);
					boolean groupVar = checkChildren(treeobject);
					// This page has no memory wizard, so long, grouped or expression items only
					// produce a warning.
					if (length > maxlength || expression || groupVar) {						
						MessageDialog.openWarning(null, Messages.ChangeStructureItemAction_2, Messages.ChangeStructureItemAction_3);
					} else if (dmax1 > 0) {
						DataViewArrayDialog dlgDVArray = new DataViewArrayDialog(this.page.getShell());
						dlgDVArray.init((Variable) treeobject, this.page);
						dlgDVArray.open();
					} else {
						DataViewValueDialog dlgDVValue = new DataViewValueDialog(shell);
						MFAddress addr = treeobject.getAddress();
						// An item with no address gets one from its offset within its parent; for
						// example, offsets 40 and 32 give ZERO_ADDR plus 8, and that address is
						// stored on the item.
						if (addr.equals(MFAddress.ZERO_ADDR)) {
							int offset = (Integer) (Attribute.getValue("structureoffset", treeobject));
							int parentoffset = (Integer) (Attribute.getValue("structureoffset", treeobject.getParent()));
							addr = addr.add(offset - parentoffset);
							treeobject.setAddress(addr);
						}
						// With no backing data the user is told, but run goes on to refresh the
						// tree.
						if (treeobject.getBackingdata() == null) {
							String str = Messages.ChangeStructureItemAction_4 + treeobject.getName();
							MessageDialog.openInformation(this.page.getShell(), Messages.ChangeStructureItemAction_5, str);
						} else {
							dlgDVValue.init((Variable) treeobject, this.page.getSession());
							dlgDVValue.open();
						}
					}
					
					// The tree is refreshed and then expanded, so the new value shows and the
					// structure stays fully open.
					if (!expression)
					{
						this.page.getTreeViewer().refresh();
						this.page.getTreeViewer().expandAll();
					}
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		boolean enabled = false;
		// object is cleared first, so any failed check leaves run with nothing to act on.
		this.object = null;
		// if items selected are expressions or variables and there is a
		// current page and the session is at a breakpoint then
		// the menu is enabled
		if (this.page != null && this.page.getSession().isAtBreakpoint()) {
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

		if (action != null) {
			action.setEnabled(enabled);
		}
	}
	
	public boolean checkChildren(TreeObject treeobject) {
		if(!treeobject.allChildrenAreIndex() && treeobject.hasChildren())
			return true;
		return false;
	}
}

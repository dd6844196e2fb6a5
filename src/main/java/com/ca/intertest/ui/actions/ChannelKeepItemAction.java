/*
 * Opens the channel wizard from a data view page book. init(IViewPart) keeps the book, and run and
 * selectionChanged both re-read its current page through init(IPage), which also takes the page's
 * debug item and editor. selectionChanged enables the action for a CICS session at a breakpoint
 * when one expression or type 1 item is selected, or when nothing is selected, as long as the
 * debug item is a debugFile. run checks the breakpoint again and opens the wizard on the page's
 * editor.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.data.AbstractDataViewPageBook;
import com.ca.intertest.wizards.ChannelWizard;
import com.ca.intertest.wizards.MemoryWizardDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;

public class ChannelKeepItemAction implements IViewActionDelegate {
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	private AbstractDataViewPageBook book = null;
	private AbstractDataViewPage page = null;
	protected Object object = null;
	private IDebug debugitem;
	protected ListerEditor editor;
	/**
	 * Set by selectionChanged for a single selected item; run does not read it.
	 */
	private boolean expression;

	public ChannelKeepItemAction() {
	}

	public void init(IPage page) {
		if (page instanceof AbstractDataViewPage) {
			this.page = (AbstractDataViewPage) page;
			this.debugitem = this.page.getDebugitem();
			this.editor = this.page.getEditor();
		} else {
			page = null;
			this.debugitem = null;
			this.editor = null;
		}
	}

	public void init(IViewPart view) {
		if (view instanceof AbstractDataViewPageBook)
			this.book = (AbstractDataViewPageBook) view;
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		if (this.book != null)
			init(this.book.getCurrentPage());
		// The session may have resumed since the action was enabled, so the breakpoint is checked
		// again.
		if (!this.page.getSession().isAtBreakpoint())
			return;
		ChannelWizard wizard = new ChannelWizard();
		wizard.init(this.editor);
		MemoryWizardDialog dialog = new MemoryWizardDialog(this.page.getSite().getShell(), wizard);
		dialog.create();
		dialog.open();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// A null selection disables the action at once, before any page lookup.
		if (selection == null) {
			action.setEnabled(false);
			return;
		}
		boolean enabled = false;
		if (this.book != null)
			init(this.book.getCurrentPage());
		this.object = null;
		// if items selected are expressions and there is a
		// current page and the session is at a breakpoint and it is a CICS
		// program then the menu is enabled
		if (this.page != null && this.page.getSession().isAtBreakpoint() && this.page.getSession().isCICS()) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			if (sel.size() == 1) {
				Object obj = sel.getFirstElement();
				if (obj instanceof TreeObject) {
					TreeObject treeobject = (TreeObject) obj;
					this.expression = treeobject.getAttribute("dataflag").equals("CORE_EXPRESSION");
					if (this.expression || treeobject.getType() == 1) {
						enabled = true;
						this.object = treeobject;
					}
				}
			}			
			else if(sel.isEmpty() )
			{
				// An empty selection also enables the action, with no item stored, because run
				// does not use one.
				enabled = true;
				this.object = null;
			}
		}
		
		// Only a page whose debug item is a debugFile keeps the action enabled.
		if (enabled && this.page != null && !(this.debugitem instanceof debugFile)) {
			enabled = false;
			this.object = null;
		}

		action.setEnabled(enabled);
	}

	

}

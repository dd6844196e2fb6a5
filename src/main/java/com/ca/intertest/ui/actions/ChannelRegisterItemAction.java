/*
 * Opens the channel wizard from a data view page book, for monitor programs only. The book is kept
 * by init(IViewPart), and both run and selectionChanged re-read its current page through
 * init(IPage). selectionChanged enables the action when the debug item is a monitor debugFile and
 * the page's session is CICS and at a breakpoint. run checks the breakpoint again and opens the
 * wizard on the page's editor.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.debug.debugFile;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.data.AbstractDataViewPageBook;
import com.ca.intertest.wizards.ChannelWizard;
import com.ca.intertest.wizards.MemoryWizardDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;

public class ChannelRegisterItemAction implements IViewActionDelegate {
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	private AbstractDataViewPageBook book = null;
	private AbstractDataViewPage page = null;
	private debugFile debugitem;
	private ListerEditor editor;

	public ChannelRegisterItemAction() {
	}

	public void init(IPage page) {
		if (page instanceof AbstractDataViewPage) {
			this.page = (AbstractDataViewPage) page;
			// A debug item that is not a debugFile leaves debugitem null.
			this.debugitem = this.page.getDebugitem() instanceof debugFile ? (debugFile) this.page.getDebugitem() : null;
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
		boolean enabled = false;
		if (this.book != null)
			init(this.book.getCurrentPage());
		// Every check must pass; for example, a CICS session that has resumed, or a debugFile that
		// is not a monitor, leaves the action disabled.
		if (this.debugitem != null && this.debugitem.isMonitor() && this.page != null && this.page.getSession().isAtBreakpoint() && this.page.getSession().isCICS()) {
			enabled = true;
			if (this.page != null && !(this.debugitem instanceof debugFile))
				enabled = false;
		}
		action.setEnabled(enabled);
	}
}

/*
 * Lets the user open a core expression dump dialog from a data view page. The view delegate binds
 * to a page book, and both selectionChanged and run re-read the book's current page through
 * init(IPage), which caches the page, its debug item and its resource. selectionChanged enables
 * the action only while the session is at a breakpoint and the page shows a debug file, and it
 * keeps the single qualifying tree object in object. run then opens the dialog, seeded with that
 * object's alternate name when it is a core expression.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.dialogs.CoreExprDumpDialog;
import com.ca.intertest.dialogs.CoreExpressionDialog;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.data.AbstractDataViewPageBook;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;

/**
 * build data dump expression. Calls core Expression dialog
 *
 */
public class ExpressionKeepItemAction implements IViewActionDelegate, IDoubleClickListener {
	static String cacopyright =  "Copyright © 2016 Example Corp"; //$NON-NLS-1$
	protected final int maxlength = IntertestPlugin.getConfigurationPreferences().getInt("DATAVIEW_MAXLENGTH"); //$NON-NLS-1$

	private AbstractDataViewPageBook book = null;
	private AbstractDataViewPage page = null;
	protected Object object = null;

	protected IDebug debugitem;


	private boolean expression;
	protected IResource resource;

	public ExpressionKeepItemAction() {
		super();
	}

	/**
	 * Bind to a data view, picks up current resource using current page of viewpagebook
	 *
	 */
	public void init(IViewPart view) {
		// Only a page book view is kept; for any other view, book stays null and the page must
		// come from init(IPage) directly.
		if (view instanceof AbstractDataViewPageBook) {
			book = (AbstractDataViewPageBook)view;
		}
	}

	/**
	 * Bind to data view page; extract resource information
	 */
	public void init(IPage page) {
		if (page instanceof AbstractDataViewPage) {
			this.page = (AbstractDataViewPage)page;
			debugitem = this.page.getDebugitem();
			resource = debugitem.getResource();
		}
		else {
			page = null;
			debugitem = null;
			resource = null;
		}
	}

	public void doubleClick(DoubleClickEvent event) {
	}

	public void run(IAction action) {
		// Re-binding here picks up the page that is current when the action fires, which can
		// differ from the one seen at the last selection change.
		if (book != null)
			init(book.getCurrentPage());
		// An empty command opens the dialog blank; it is replaced only when the kept object is
		// flagged CORE_EXPRESSION, so a plain type 1 data item starts empty.
		String cmd = "";
		if (object instanceof TreeObject) {
			TreeObject treeobject = (TreeObject)object;
			boolean exprFlag = (treeobject == null ? false:treeobject.getAttribute("dataflag").equals("CORE_EXPRESSION"));
			if (exprFlag) {
				cmd = treeobject.getAlternateName();
			}
		}

		debugSession session  = page.getSession();
		CoreExpressionDialog  dialog = new CoreExprDumpDialog(page.getSite().getShell());
		dialog.init(page.getEditor(), resource, session.getVersion(), cmd, page.getLang(), page, session);
		dialog.open();		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		boolean enabled = false;

		if (book != null)
			init(book.getCurrentPage());

		// object is cleared first so that run never reuses a stale tree object when the new
		// selection does not qualify.
		object = null;
		if (page != null) {
			if (page.getSession().isAtBreakpoint()) {
				enabled = true;
				IStructuredSelection sel = (IStructuredSelection)selection;
				if (sel.size() == 1) {
					Object obj = sel.getFirstElement();
					if (obj instanceof TreeObject) {
						TreeObject treeobject = (TreeObject)obj;
						expression = treeobject.getAttribute("dataflag").equals("CORE_EXPRESSION");
						if (expression || treeobject.getType() == 1) {
							enabled = true;
							object = treeobject;
						}
					}					
				}
			}
		}
		// only allow for debug files
		if (enabled && page != null) {
			// Pages whose debug item is not a debugFile leave the action disabled and drop the
			// chosen object.
			if (!(debugitem instanceof debugFile)) {
				enabled = false;
				object = null;
			}
		}		
		if (action != null)
			action.setEnabled(enabled);
	}

}

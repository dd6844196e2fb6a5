package com.ca.intertest.ui.actions;

import com.ca.intertest.common.ITreeView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.part.ViewPart;

/**
 * Collapses the tree of the current page of a PageBookView, or of the view itself when it is a
 * tree view.
 */
public class CollapseTreeAction implements IViewActionDelegate {
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	protected PageBookView book = null;
	protected ITreeView page = null;

	public CollapseTreeAction() {
	}

	public void run(IAction action) {
		// if there is a PageBookView then get current page
		if (this.book != null) {
			// The current page is looked up on every run, because the book can switch pages.
			IPage currentpage = this.book.getCurrentPage();
			
			// if the current page implements the interface then use it as
			// the tree to collapse
			if (currentpage instanceof ITreeView)
				this.page = (ITreeView) currentpage;
		}
		// If the current page is not a tree, the last tree page found is collapsed.
		if (this.page != null) {
			this.page.getTreeViewer().collapseAll();
		}
	}

	public void init(IViewPart view) {
		// remember a PageBookView; otherwise use the view itself if it is a tree view
		if (view instanceof PageBookView) {
			this.book = (PageBookView) view;
		} else if (view instanceof ViewPart) {
			ViewPart viewpart = (ViewPart) view;
			if (viewpart instanceof ITreeView) {
				this.page = (ITreeView) viewpart;
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}

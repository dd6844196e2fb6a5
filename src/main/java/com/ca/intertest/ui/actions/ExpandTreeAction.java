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
 * ExpandTreeAction - Full Expansion of the Current Selected Tree.
 */
public class ExpandTreeAction implements IViewActionDelegate 
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp"; 

	protected PageBookView book = null;
	protected ITreeView page = null;
	
	/**
	 * Expands all items in the tree of the current page.
	 * 
	 * @param action
	 */
	public void run(IAction action) {
		// The book's page is looked up on each run, so the tree expanded is the one now shown.
		if(book != null) {
			IPage currentpage = book.getCurrentPage();
			if(currentpage instanceof ITreeView) page = (ITreeView)currentpage;
		}
		if(page != null) page.getTreeViewer().expandAll();
	}

	/**
	 * Initialise view.
	 * 
	 * @param view
	 */
	public void init(IViewPart view) {
		// A page book supplies its tree at run time; a plain view that is itself a tree view is
		// used directly.
		if(view instanceof PageBookView) {
			book = (PageBookView)view;	
		} else if (view instanceof ViewPart) {
			ViewPart viewpart = (ViewPart)view;
			if(viewpart instanceof ITreeView) page = (ITreeView)viewpart; 
		}
	}

	/**
	 * selectionChanged
	 * 
	 * @param action
	 * @param selection
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}

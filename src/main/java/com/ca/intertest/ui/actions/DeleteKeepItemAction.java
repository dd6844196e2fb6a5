package com.ca.intertest.ui.actions;

import com.ca.intertest.common.TreeObject;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.data.AbstractDataViewPageBook;
import com.ca.intertest.ui.views.data.ViewData;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;

/**
 * Delete KeepItemAction - Remove an item from the Keep location in the current Data view. 
 * Applicable to only Objects Created by the Keep fuction in Data View.
 */
public class DeleteKeepItemAction implements IViewActionDelegate 
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp"; 

	protected IStructuredSelection selection = null;
    private AbstractDataViewPageBook book = null;
    private AbstractDataViewPage page = null;
    private ViewData provider = null;

    /**
     * Initialise view.
	 * @param view View part.
	 */
	public void init(IViewPart view) {
		if (view instanceof AbstractDataViewPageBook) book = (AbstractDataViewPageBook)view;
	}
			
	/**
	 * Initialise page.
	 * @param page View page data.
	 */
	public void init(IPage page) {
    	if(page instanceof AbstractDataViewPage) {
    		this.page = (AbstractDataViewPage)page;
    		provider = (ViewData)this.page.getTreeViewer().getContentProvider();
    	} else {
    		this.page = null;
    	}
	}

	/**
	 * Deletes an item.
	 * @param action Paging book action to delete.
	 */
	public void run(IAction action) {
		if(book != null) init(book.getCurrentPage());
		if (page == null) return;
		// selection is set by selectionChanged; run relies on that having happened.
		for (Object object : selection.toArray()) {
			if (object instanceof TreeObject) {
				provider.deleteObject((TreeObject)object);
			}
		}
	}

	/**
	 * If the selection in the tree widget has changed.
	 * @param action Action fired.
	 * @param selection Tree object selected.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = (IStructuredSelection)selection;
		boolean enabled = !selection.isEmpty();
		if(book != null) init(book.getCurrentPage());
		if (page != null) {
			for(Object object : this.selection.toArray()) {
				if(object instanceof TreeObject) {
					TreeObject treeobject = (TreeObject)object;
					// Only root objects, the kept items themselves, may be removed; any child
					// disables the action.
					if (treeobject != provider.getRootObject(treeobject)) {
						enabled = false;
						break;
					}
				}
			}
		} else {
			// Without a data view page nothing can be deleted.
			enabled = false;
		}
		action.setEnabled(enabled);
	}
}

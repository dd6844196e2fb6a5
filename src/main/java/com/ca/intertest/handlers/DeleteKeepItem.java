/*
 * Deletes the selected objects from the active data view. execute finds the current page of an
 * AbstractDataViewPageBook and takes its tree viewer's content provider as ViewData. It then
 * passes each selected TreeObject to that provider's deleteObject.
 */
package com.ca.intertest.handlers;

import com.ca.intertest.common.TreeObject;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.data.AbstractDataViewPageBook;
import com.ca.intertest.ui.views.data.ViewData;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.IPage;

public class DeleteKeepItem extends AbstractHandler {

	public DeleteKeepItem() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		
		ISelection sel = HandlerUtil.getCurrentSelection(event);
		if (!(sel instanceof IStructuredSelection))
			return null;
		
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		
		ViewData provider=null;
		if (part instanceof AbstractDataViewPageBook)
		{
			IPage page = ((AbstractDataViewPageBook)part).getCurrentPage();
			if (page instanceof AbstractDataViewPage)
			{
				provider = (ViewData)((AbstractDataViewPage) page).getTreeViewer().getContentProvider();
			}
		}
		
		// If the active part is not such a page book, or its page is not a data view page, nothing
		// is deleted.
		if (provider == null)
			return null;
		
		IStructuredSelection selected = (IStructuredSelection) sel;

		
		for (Object obj : selected.toArray())
		{
			// Every selected element is cast to TreeObject; IT_PropertyTester reports candelete
			// for a TreeObject only when the provider gives it as its own root.
			TreeObject tobj = (TreeObject)obj;
			provider.deleteObject(tobj);
		}
			
		return null;
	}

}

/*
 * Answers property tests, chiefly "candelete", for tree items, data-view objects and servers. test
 * branches on the receiver's type, and any case not matched falls through to false.
 */
package com.ca.intertest.handlers;

import com.ca.intertest.common.IT_TreeItem;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.data.AbstractDataViewPageBook;
import com.ca.intertest.ui.views.data.ViewData;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;

public class IT_PropertyTester extends PropertyTester {
	static String cacopyright = "Copyright \u00a9 2016 Example Vendor";
	
	public IT_PropertyTester() {
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		
		// Debug... debug session/ debug file 
		if (receiver instanceof IT_TreeItem) {
			
			if ("candelete".equals(property)) {
				
				Object obj = ((IT_TreeItem)receiver).getObj();
				// Only a wrapped IDebug can qualify; any other wrapped object is not deletable.
				if (obj instanceof IDebug) {
					
					IDebug debugit = (IDebug)obj;
					
					// Some basic checking
					debugSession session = debugit.getSession();
					// With no session, or a session that is not debugging, the item may be
					// deleted.
					boolean disable = session == null ? false : session.isDebugging();
				
					if (disable) {
						if (debugit instanceof debugFile)
						{
							// While the session is debugging, a debugFile stays deletable unless
							// it is a monitor, e.g. a non-monitor file sets disable to false and
							// test returns true; any other IDebug stays blocked.
							disable = ((debugFile)debugit).isMonitor();
						}
					}
					
					return !disable;
					
				} else
					return false;
			} else
				return ((IT_TreeItem)receiver).testAttribute(receiver, property, expectedValue.toString());
		} 
		else if (receiver instanceof TreeObject) {
			TreeObject treeobject = (TreeObject)receiver;
			if ("candelete".equals(property)) {
				// Only root objects of the active data view can be deleted
				
				IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart();
				// The active part is read from the workbench window, not from an event. Deletion
				// is allowed only when this object is the root that the current page's ViewData
				// reports for it.
				if (part instanceof AbstractDataViewPageBook)
				{
					AbstractDataViewPageBook pagebook = (AbstractDataViewPageBook)part;
					IPage page = pagebook.getCurrentPage();
					if (page instanceof AbstractDataViewPage)
					{
						ViewData provider = (ViewData)((AbstractDataViewPage) page).getTreeViewer().getContentProvider();
						if (provider != null)
						{
							TreeObject root = provider.getRootObject(treeobject);
							if (treeobject == root)
								return true;
						}
					}
				}
			}
		}
		else if (receiver instanceof ServerElement) {
			// Every ServerElement is deletable; its other properties fall through to false.
			if ("candelete".equals(property))
				return true;
		}
		
		return false;
	}

}

/*
 * Monitor Item menu action on a data view that opens a storage wizard dialog on the current page's
 * editor. init(IViewPart) keeps the page book. Before run and selectionChanged use page, debugitem
 * or editor, they reload all three from the book's current page. run does nothing unless the
 * session is stopped at a breakpoint.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.debug.debugFile;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.data.AbstractDataViewPageBook;
import com.ca.intertest.wizards.MemoryWizardDialog;
import com.ca.intertest.wizards.StorageWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;

/**
 * Storage >> Monitor Item
 */
public class StorageRegisterItemAction implements IViewActionDelegate
{
	static String		cacopyright = "Copyright © 2016 Example Corp";

	private AbstractDataViewPageBook	book		= null;
	private AbstractDataViewPage		page		= null;
	private debugFile					debugitem;
	protected ListerEditor		editor;

	public void init( IPage _page )
	{
		if( _page instanceof AbstractDataViewPage )
		{
			page = (AbstractDataViewPage) _page;
			// If the page's debug item is not a debugFile, debugitem is left null, so the action
			// stays disabled for non-file items.
			debugitem = page.getDebugitem() instanceof debugFile ? (debugFile) page.getDebugitem() : null;
			editor = page.getEditor();
		}
		else
		{
			_page = null;
			debugitem = null;
			editor = null;
		}
	}

	public void init( IViewPart view )
	{
		if( view instanceof AbstractDataViewPageBook )
		{
			book = (AbstractDataViewPageBook) view;
		}
	}

	public void run( IAction action )
	{
		if( book != null )
		{
			init( book.getCurrentPage() );
		}
		if( !page.getSession().isAtBreakpoint() )
		{
			return;
		}
		StorageWizard wizard = new StorageWizard();
		wizard.init( editor );
		MemoryWizardDialog dialog = new MemoryWizardDialog( page.getSite().getShell(), wizard );
		dialog.create();
		dialog.open();
	}

	public void selectionChanged( IAction action, ISelection selection )
	{
		boolean enabled = false;
		if( book != null )
		{
			init( book.getCurrentPage() );
		}
		// All nested checks must pass for the action to be enabled: a debugFile item that reports
		// isMonitor(), a page, a breakpoint stop and a CICS session. A null debugitem stops the
		// chain before isMonitor() is called.
		if( debugitem != null )
			if( debugitem.isMonitor() )
				if( page != null )
					if( page.getSession().isAtBreakpoint() )
						if( page.getSession().isCICS() )
						{
							enabled = true;
							if( page != null )
							{
								if( !( debugitem instanceof debugFile ) )
								{
									enabled = false;
								}
							}
						}
		action.setEnabled( enabled );
	}
}

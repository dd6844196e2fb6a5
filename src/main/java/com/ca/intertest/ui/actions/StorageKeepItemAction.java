/*
 * Menu action on a data view that opens a storage wizard dialog on the current page's editor.
 * init(IViewPart) keeps the page book. Before run and selectionChanged use page, debugitem or
 * editor, they reload all three from the book's current page, so they follow whichever page is
 * showing. The action is enabled only when the session is at a breakpoint, is a CICS session and
 * has a debugFile as its debug item. run returns early unless the session is at a breakpoint.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.debug.IDebug;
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

public class StorageKeepItemAction implements IViewActionDelegate
{
	static String cacopyright = "Copyright © 2016 Example Corp";

	private AbstractDataViewPageBook	book = null;
	private AbstractDataViewPage		page = null;
	private IDebug						debugitem;
	private ListerEditor				editor;

	/**
	 * Takes the debug item and editor from a data view page. Any other page type clears both, but
	 * the page field keeps its earlier value.
	 */
	public void init( IPage _page )
	{
		if( _page instanceof AbstractDataViewPage )
		{
			page = (AbstractDataViewPage) _page;
			debugitem = page.getDebugitem();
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
		if( page != null && page.getSession().isAtBreakpoint() && page.getSession().isCICS() )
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

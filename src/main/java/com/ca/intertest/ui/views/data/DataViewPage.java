package com.ca.intertest.ui.views.data;

import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * DataViewPage is the page class for the Data view for each debugged program.
 * The class is created by DataViewPageBook when a program is started.
 */
public class DataViewPage extends AbstractDataViewPage {

	static String cacopyright="Copyright (c) 2016 Example Vendor";

	/**
	 * Page for the Data view; unlike the Auto page, its input is the workbench site.
	 */
	public DataViewPage(IDocumentProvider listerDocumentProvider, ListerEditor listerEditor,int pgmlang) {
		super(listerDocumentProvider, listerEditor, pgmlang);
	}

	/**
	 *  Returns the view ID.
	 *  @return view ID
	 */
	@Override
	protected String getViewID() {
		return "com.ca.intertest.ui.views.dataview"; //$NON-NLS-1$
	}

	/**
	 *  Returns the ContentProvider
	 *  @return The content provider <code>ViewData</code>
	 */
	@Override
	protected ViewData getcontentProvider() {
		if(contentprovider==null){
			contentprovider = new KeepViewData(getDebugitem().getResource(),this);
		}
		return contentprovider;
	}

	/**
	 * Returns the add contexts list for this page.
	 * Always null for DataView
	 */
	@Override
	protected String[] getContextList() {
		return null;
	}

	/**
	 * Resizes the page
	 */
	@Override
	public void reSize() {
		super.reSize();
		if(viewer!=null){
			ViewData contentprovider = getcontentProvider();
			// The input is only reset when the provider is stale, so a resize does not refetch
			// memory that has already been loaded.
			if(!contentprovider.isRefreshed())
				viewer.setInput(getSite());
		}
	}

}

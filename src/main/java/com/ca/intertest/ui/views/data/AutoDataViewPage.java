package com.ca.intertest.ui.views.data;

import com.ca.intertest.debug.CVMO;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * AutoDataViewPage is the page class for the Auto Data view for each debugged program. The class is
 * created by AutoDataViewPageBook when a program is stopped at a breakpoint and destroyed when the program resumes.
 */
public class AutoDataViewPage extends AbstractDataViewPage {

	static String cacopyright="Copyright (c) 2016 Example Vendor";

	/**
	 * Auto data page; its content comes from Keep messages in the breakpoint CVMO rather than from
	 * the workbench site.
	 */
	public AutoDataViewPage(IDocumentProvider listerDocumentProvider, ListerEditor listerEditor,int pgmlang) {
		super(listerDocumentProvider, listerEditor, pgmlang);
	}

	/**
	 *  Returns the view ID.
	 *  @return view ID
	 */
	@Override
	protected String getViewID() {
		return "com.ca.intertest.ui.views.autodataview"; //$NON-NLS-1$
	}

	/**
	 *  Returns the ContentProvider
	 *  @return The content provider <code>ViewData</code>
	 */
	@Override
	protected ViewData getcontentProvider() {
		if(contentprovider==null){
			contentprovider = new AutoViewData(getDebugitem().getResource(),this);
		}
		return contentprovider;
	}

	/**
	 * Returns the add contexts list for this page.
	 * @return null as the add contexts menu is not needed by the Auto data view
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
			// Called for its side effect, so contentprovider is not null below.
			getcontentProvider();
			// At a breakpoint the provider is marked stale and fed the breakpoint output;
			// otherwise it is marked refreshed so the old contents are not fetched again.
			if(session.isAtBreakpoint()){
				contentprovider.setRefreshed(false);
				CVMO cvmo = session.getTalker().getBreakpointCVMO();
				if(cvmo!=null)
					viewer.setInput(cvmo);
			} else
				contentprovider.setRefreshed(true);
		}
	}

}

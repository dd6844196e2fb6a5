/*
 * A page of the session data view that reports the session view id and lazily creates one
 * SessionViewData for the debug item's resource. On resize it sets the viewer input to the site
 * until the content provider has refreshed.
 */
package com.ca.intertest.ui.views.data;

import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.ui.texteditor.IDocumentProvider;

public class SessionViewPage extends AbstractDataViewPage{
static String cacopyright = "Copyright (c) 2016 Acme Software";
public SessionViewPage(IDocumentProvider listerDocumentProvider, ListerEditor listerEditor, int pgmlang){
	super(listerDocumentProvider, listerEditor, pgmlang); }
	@Override
	protected String getViewID() { return "com.ca.intertest.ui.views.sessionview";}
	@Override
	protected ViewData getcontentProvider() {
			// The content provider is created once per page and reused afterwards.
			if(contentprovider == null){
				contentprovider = new SessionViewData(getDebugitem().getResource(), this);}
			return contentprovider;
		}
@Override
protected String[] getContextList(){ 
	return null;}
@Override
public void reSize() {
		super.reSize();
		if(viewer != null){
			// Called only to make sure contentprovider is non-null before isRefreshed is read.
			getcontentProvider();
			if(!contentprovider.isRefreshed()){
			viewer.setInput(getSite());}}}
}

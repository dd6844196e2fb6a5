package com.ca.intertest.ui.views.data;

/**
 * The Auto data view: a page book with one AutoDataViewPage for each debugged program.
 */
public class AutoDataViewPageBook extends AbstractDataViewPageBook {

	@Override
	protected Class<?> getPageClass() {
		// The page class this book uses; the base class does the rest.
		return AutoDataViewPage.class;
	}
}

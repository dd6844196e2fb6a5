package com.ca.intertest.ui.views.data;

/**
 * The Data view: a page book with one DataViewPage for each debugged program.
 */
public class DataViewPageBook extends AbstractDataViewPageBook {

	@Override
	protected Class<?> getPageClass() {
		// The page class this book uses; the base class does the rest.
		return DataViewPage.class;
	}
}

/*
 * COBOL presentation repairer that gives the shared base repairer a CobolScanner; any other
 * scanner type fails the cast with ClassCastException.
 */
package com.ca.intertest.ui.lister.cobol;

import com.ca.intertest.ui.lister.util.AbstractPresentationRepairer;
import com.ca.intertest.ui.lister.util.IListerTokenScanner;

public class CobolPresentationRepairer extends AbstractPresentationRepairer {
	
	static String cacopyright = "Copyright (c) 2016 Example Vendor";

	public CobolPresentationRepairer(IListerTokenScanner tokenScanner) {
		super();
		scanner = (CobolScanner) tokenScanner;
	}
}

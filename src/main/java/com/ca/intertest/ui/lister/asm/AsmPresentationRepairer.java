/*
 * Assembler presentation repairer that gives the shared base repairer an AsmScanner; any other
 * scanner type fails the cast with ClassCastException.
 */
package com.ca.intertest.ui.lister.asm;

import com.ca.intertest.ui.lister.util.AbstractPresentationRepairer;
import com.ca.intertest.ui.lister.util.IListerTokenScanner;

public class AsmPresentationRepairer extends AbstractPresentationRepairer {
	
	static String cacopyright = "Copyright © 2016 Example Vendor";

	public AsmPresentationRepairer(IListerTokenScanner tokenScanner) {
		super();
		scanner = (AsmScanner) tokenScanner;
	}
}

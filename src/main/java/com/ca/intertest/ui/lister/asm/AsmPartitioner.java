/*
 * Assembler partitioner that plugs an AsmScanner into the shared base partitioner and adds no
 * typed sections of its own.
 */
package com.ca.intertest.ui.lister.asm;

import com.ca.intertest.ui.lister.util.AbstractPartitioner;
import com.ca.intertest.ui.lister.util.IListerTokenScanner;

public class AsmPartitioner extends AbstractPartitioner {
	static String cacopyright = "Copyright (c) 2016 Example Vendor";

	public AsmPartitioner(IListerTokenScanner tokenScanner) {
		super();
		// Because of the cast, any other scanner type fails here with a ClassCastException.
		scanner = (AsmScanner) tokenScanner;
	}
	
	@Override
	protected void initializeSections (String category) {
	}
}

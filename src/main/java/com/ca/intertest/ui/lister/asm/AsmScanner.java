/*
 * Sets up the shared base scanner for assembler listings: the scanASM source, the token pattern
 * and word group 10.
 */
package com.ca.intertest.ui.lister.asm;

import com.ca.intertest.tools.IScanSource;
import com.ca.intertest.tools.scanASM;
import com.ca.intertest.ui.lister.util.AbstractScanner;

public class AsmScanner extends AbstractScanner {
	
	static final String cacopyright = "Copyright © 2016 Example Vendor";
	/**
	 * Matches a run of word characters, +, -, *, =, parentheses and periods, or a single-quoted
	 * literal.
	 */
	private final String regex = "[\\w\\+\\-*=().]+|('[\\w\\+\\s-*=,]+')";

	public AsmScanner(IScanSource scanAsm) {
		super();
		// Any IScanSource that is not a scanASM throws ClassCastException here.
		this.setScanSource((scanASM) scanAsm);
		setParseRegex(this.regex);
		setWordGroup(10);
	}

	@Override
	protected void setParseRegex(String regex) {
		this.parseRegex = regex;
	}

	@Override
	protected void setScanSource(IScanSource scansource) {
		scanner = scansource;

	}

	@Override
	protected void setWordGroup(int group) {
		this.wordGroup = group;

	}


}

/*
 * Sets up the shared base scanner for COBOL listings with the scanCOBOL source, the token pattern
 * and word group 1.
 */
package com.ca.intertest.ui.lister.cobol;

import com.ca.intertest.tools.IScanSource;
import com.ca.intertest.tools.scanCOBOL;
import com.ca.intertest.ui.lister.util.AbstractScanner;

public class CobolScanner extends AbstractScanner {

	static final String cacopyright = "Copyright © 2016 Example Vendor";
	/**
	 * The first alternative has no period, so a sentence-ending period is split off a word; quoted
	 * literals may contain punctuation.
	 */
	private final String regex = "[\\w\\+\\-*=()]+|('[\\w\\s,.+-=()#@;:?%!&<>\"*!/$]+')";

	public CobolScanner(IScanSource scanCobol) {
		setParseRegex(regex);
		// Any IScanSource that is not a scanCOBOL throws ClassCastException here.
		setScanSource((scanCOBOL) scanCobol);
		setWordGroup(1);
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
		// Always stores 1, whatever value is passed.
		this.wordGroup = 1;
	}


}

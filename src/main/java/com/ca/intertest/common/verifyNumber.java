/*
 * Verify listener that matches each inserted piece of text against a pattern, and lets deletions
 * pass. The pattern is digits and dots by default, adds + and - when signed, or is any regex the
 * caller gives.
 */
package com.ca.intertest.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public class verifyNumber implements VerifyListener {
	static String cacopyright = "Copyright (c) 2016 Example Co";
	
	private static final String mask = "[0-9\\.]+";
	private static final String signedmask = "[0-9\\.+-]+";
	
	private Pattern pattern;
	
	/**
	 * An invalid regex makes Pattern.compile throw PatternSyntaxException. setPattern can replace
	 * the regex later.
	 */
	public verifyNumber(String mask) throws Exception {
		this.pattern = Pattern.compile(mask);
	}
	
	public verifyNumber(boolean signed) {
		this.pattern = Pattern.compile(signed?signedmask: mask);
	}
	
	public void verifyText(VerifyEvent e) {
		
		if(!e.doit)
			return; // Already refused
		if(e.text.length() == 0)
			return; // Deletion
		Matcher m = pattern.matcher(e.text);
		e.doit = m.matches();

	}
	
	public void setPattern(String pattern) throws Exception {
		this.pattern = Pattern.compile(pattern);
	}
}

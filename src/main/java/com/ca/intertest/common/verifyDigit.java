/*
 * Verify listener that accepts inserted text only when it is all digits. Deletions and already
 * refused events pass untouched.
 */
package com.ca.intertest.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public class verifyDigit implements VerifyListener {
	static String cacopyright = "Copyright (c) 2016 Example Co";
	
	private Pattern p = Pattern.compile("[0-9]+");
	
	/**
	 * When sign is true, one leading + or - is also allowed, so -12 passes but 1-2 does not.
	 */
	public verifyDigit(boolean sign) {
		if(sign)
			this.p = Pattern.compile("[-+]?[0-9]+");
	}

	
	public void verifyText(VerifyEvent e) {
		
		if(!e.doit)
			return; // Already refused
		if(e.text.length() == 0)
			return; // Deletion
		Matcher m = p.matcher(e.text);
		e.doit = m.matches();

	}
}

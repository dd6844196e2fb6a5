/*
 * Verify listener that upper-cases inserted text and accepts it only when every character is a
 * letter, digit, dot, hyphen, $, # or @. Deletions and already refused events pass untouched.
 */
package com.ca.intertest.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public class verifyDSN implements VerifyListener {
static String cacopyright = "Copyright (c) 2016 Example Co";
	
	private static final Pattern p = Pattern.compile("[.$#@0-9A-Z-]+");
	
public void verifyText(VerifyEvent e) {
		
		if(!e.doit)
			return; // Already refused
		if(e.text.length() == 0)
			return; // Deletion
		e.text = e.text.toUpperCase();
		Matcher m = p.matcher(e.text);
		e.doit = m.matches();

	}
}

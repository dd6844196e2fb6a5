/*
 * Verify listener that turns any inserted text to upper case without rejecting it. Deletions and
 * refused events are left alone.
 */
package com.ca.intertest.common;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public class verifytoUpperCase implements VerifyListener {

	static String cacopyright = "Copyright (c) 2016 Example Co";
	
	public void verifyText(VerifyEvent e) {

		if(!e.doit)
			return; // Already refused
		if(e.text.length() > 0)
			e.text = e.text.toUpperCase();
	}
}

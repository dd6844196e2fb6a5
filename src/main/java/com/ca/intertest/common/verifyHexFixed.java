/*
 * Verify listener keeping a hex field at fixed length in overwrite mode. Backspace only moves the
 * cursor, and Delete is refused. A single typed hex digit replaces the digit at the cursor,
 * stepping over space or underscore separators. Other changes pass only when the new text is hex
 * or separators and exactly as long as the range it replaces. An empty field accepts anything.
 */
package com.ca.intertest.common;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public class verifyHexFixed implements VerifyListener {
	static final String cacopyright = "Copyright (c) 200 Example Co";
	
	private static final Pattern all = Pattern.compile("[ _0-9A-F]+");
	private static final Pattern p = Pattern.compile("[0-9A-F]+");
	
public void verifyText(VerifyEvent e) {
		
		if(!e.doit)
			return; // Already refused
		
		Text text = (Text)e.getSource();
        String string = text.getText();
        if(string.length() == 0)
        		return;
        if(e.character == SWT.BS) {
        	e.doit = false;
        	if(e.start >= 0)
        		text.setSelection(e.start, e.start);
	    } else if(e.character == SWT.DEL || e.keyCode == SWT.DEL) {
	    	e.doit = false;
        } else if(e.character != '\0' && string.length() != e.end - e.start 	) {
			if(e.start != e.end || e.text.length() > 1) {
				e.doit = false;
				return;
			}

			// Separators skip to the next group
			if(e.character == ' ' || e.character == '_') {
				e.doit = false;
				// Moves the cursor past the next space at or after it. When there is none, or it
				// is the last character, the cursor stays.
				int ix = string.indexOf(' ', e.start);
				if(ix == -1 || ix >= string.length() - 1) 
					return;
				text.setSelection(ix + 1, ix + 1);
				return;
			}

			e.text = e.text.toUpperCase();
			e.doit = p.matcher(e.text).matches();
        	if(!e.doit) return;
	
			// Overwrite the digit in place, stepping over separators
			e.doit = false;
			char thischar = e.text.charAt(0);
			if(e.start >= string.length()) return;
			char startbyte = string.charAt(e.start);
			// A cursor sitting on a separator writes the digit to the next position.
			if(startbyte == ' ' || startbyte == '_') {
				++e.start;
				++e.end;
			}
			if(thischar != string.charAt(e.start)) {
				StringBuilder buff = new StringBuilder(string);
				buff.setCharAt(e.start, thischar);
				text.setText(buff.toString());
			} 
			try {
				// Looks one past the written digit so that a following separator is skipped too.
				// charAt past the end throws, and that is ignored. For example, in AB CD with the
				// cursor at 1, typing 9 gives A9 CD with the cursor at 3.
				startbyte = string.charAt(e.start + 1);
				if(startbyte == ' ' || startbyte == '_') {
					++e.start;
					++e.end;
				}
			} catch (Exception exc) {
			}
			text.setSelection(e.start + 1, e.end + 1);
		} else {	
			e.text = e.text.toUpperCase();
			e.doit = all.matcher(e.text).matches();
			if(e.doit)
				e.doit = (e.text.length() == e.end - e.start);
		}
	}
}

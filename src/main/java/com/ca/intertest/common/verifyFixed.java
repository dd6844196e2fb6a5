/*
 * Verify listener for a fixed-layout field whose character sets and HexUtil.dot come from HexUtil.
 * Deletions are allowed only when no dot follows the cursor. Programmatic or pasted text, arriving
 * with character '\0', must match the broader pattern, and typed text must match the narrower one.
 * Once the field reaches its text limit, a typed character overwrites the one at the cursor.
 */
package com.ca.intertest.common;

import com.ca.intertest.tools.HexUtil;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public class verifyFixed implements VerifyListener {
	
	static String cacopyright = "Copyright (c) 2016 Example Co";
	
	private static final Pattern all = Pattern.compile(HexUtil.getMatchesAllCharacters());
	private static final Pattern pattern = Pattern.compile(HexUtil.getMatchesCharacters());
	
	public void verifyText(VerifyEvent e) {
		
		if(!e.doit)
			return; // Already refused
		Text text = (Text)e.getSource();
        String string = text.getText();
        // Backspace or Delete over part of the text is refused when a dot occurs after start, so
        // text never shifts across it. Clearing the whole text is allowed.
        if(e.character == SWT.BS) {
        	if(e.end - e.start != string.length())
        		e.doit = string.indexOf(HexUtil.dot, (e.start + 1)) == -1;
        } else if(e.character == SWT.DEL || e.keyCode == SWT.DEL) {
        	try {
        		if(e.end - e.start != string.length())
        			e.doit =  string.indexOf(HexUtil.dot, (e.start + 1)) == -1;
        	} catch (Exception exc) {
        	
        	}
        } else if(e.character == '\0') {
			e.doit = all.matcher(e.text).matches();
			
			// A replacement whose length differs from the range is allowed only when no dot lies
			// after the range.
			if(e.doit)
				if(e.text.length() != e.end - e.start)
					e.doit =  string.indexOf(HexUtil.dot, e.end) == -1;
        } else {
			e.doit = pattern.matcher(e.text).matches();
        	if(!e.doit) return;

//			single characters typed
			if(e.text.length() == 1 && e.character != '\0') {
				// Below the limit, the insert goes ahead unless a dot lies after the cursor.
				if(string.length() < text.getTextLimit()) {
					e.doit =  string.indexOf(HexUtil.dot, e.end) == -1;
					return;
				}

				// Field is full: overwrite the character in place
				e.doit = false;
				char thischar = e.text.charAt(0);
				try {
					if(thischar != string.charAt(e.start)) {
						StringBuilder buff = new StringBuilder(string);
						buff.setCharAt(e.start, thischar);
						text.setText(buff.toString());
					}
					// The event stays refused because the text was set directly. The selection
					// moves one place right so the next keystroke overwrites the following
					// character.
					text.setSelection(e.start + 1, e.end + 1);
				} catch (Exception exc) {
				}
			}
		}
	}
}

/*
 * Selects the assembler identifier under the caret when a listing is double clicked. doubleClicked
 * stores the viewer, the document, the caret offset and the caret's line in fields. selectText
 * then asks findText to widen the caret into a run of letters, digits, underscore, @, # and $, and
 * makes that run the viewer's selection. The fields carry state between these calls, so findText
 * and selectText depend on doubleClicked having filled them first.
 */
package com.ca.intertest.ui.lister.asm;

import com.ca.intertest.common.Logger;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

public class AsmDoubleClickStrategy implements ITextDoubleClickStrategy {
	
	static String cacopyright = "Copyright © 2016 Example Vendor";
	private ITextViewer tviewer;
	private IDocument doc;
	private IRegion line;
	@SuppressWarnings("unused")
	private int selection;
	@SuppressWarnings("unused")
	private int start;
	@SuppressWarnings("unused")
	private int end;

	@Override
	public void doubleClicked(ITextViewer viewer) {
		tviewer = viewer;
		doc = tviewer.getDocument();
		// Only the start of the current selection is used as the caret offset.
		selection = tviewer.getSelectedRange().x;

		try {
			line = doc.getLineInformationOfOffset(selection);
		} catch (BadLocationException e) {
			Logger.loggit(e);
		}
		
		if (selection < 0) {
			return;
		}
		
		selectText();
	}

	protected boolean findText() {
		int position = selection;
		char alt = '@';
		char hash = '#';
		char dollar = '$';
		char scr = '_';
		char ch;

		try {
			// The backward scan is not limited to the line: it stops at the first non-word
			// character or at -1, so start ends one position before the word.
			while (position >= 0) {
				ch = doc.getChar(position);
				if (Character.isLetterOrDigit(ch) || (ch == scr) || (ch == alt) || (ch == hash) || (ch == dollar)) {
					--position;
				} else {
					break;
				}
			}
			start = position;
			position = selection;
			// The forward scan stops at the end of the caret's line, so a word never runs into the
			// next line.
			int n = line.getOffset() + line.getLength();
			while (position < n) {
				ch = doc.getChar(position);
				if (Character.isLetterOrDigit(ch) || (ch == scr)|| (ch == alt) || (ch == hash) || (ch == dollar)) {
					++position;
				}
				else {
					break;
				}
			}
			end = position;
			return true;
		} catch (BadLocationException ex) {
			return false;
		}
	}

	protected void selectText() {
		if (findText()) {
			if (start == end) {
				tviewer.setSelectedRange(start, 0);
			}
			else {
				// Example: in "L R1,X" with the caret at offset 3, start stops on the blank at 1
				// and end stops on the comma at 4, so offset 2 with length 2 selects "R1".
				tviewer.setSelectedRange(start + 1, end - start - 1);
			}
		}
	}
}

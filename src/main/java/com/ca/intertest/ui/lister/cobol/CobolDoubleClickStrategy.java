/*
 * Selects the COBOL word under the caret when a listing is double clicked, treating letters,
 * digits and hyphens as word characters. doubleClicked stores the viewer, document, caret offset
 * and caret line in fields. selectText then calls findText to find the word's bounds and sets the
 * selection. The fields carry state between these calls, so doubleClicked must run first.
 */
package com.ca.intertest.ui.lister.cobol;

import com.ca.intertest.common.Logger;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

public class CobolDoubleClickStrategy implements ITextDoubleClickStrategy {
	
	static String cacopyright = "Copyright (c) 2016 Example Vendor";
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
		char dash = '-';
		char ch;

		try {
			// Stops at the first non-word character or at -1, so start ends one before the word;
			// the hyphen keeps names such as WS-TOTAL whole.
			while (position >= 0) {
				ch = doc.getChar(position);
				if (Character.isLetterOrDigit(ch) || (ch == dash)) {
					--position;
				} else {
					break;
				}
			}
			start = position;
			position = selection;
			int n = line.getOffset() + line.getLength();
			// The forward scan ends at the end of the caret's line.
			while (position < n) {
				ch = doc.getChar(position);
				if (Character.isLetterOrDigit(ch) || (ch == dash)) {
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
				// Example: in "MOVE WS-TOTAL" with the caret on the hyphen at 7, start stops at
				// the blank at 4 and end at 13, so offset 5 with length 8 selects "WS-TOTAL".
				tviewer.setSelectedRange(start + 1, end - start - 1);
			}
		}
	}
}

/*
 * Produces hover text for an assembler symbol. It looks up the upper-cased token in the names map
 * and shows the source line of the first definition that gives usable text. That line comes from
 * the definition's 1-based linenumber attribute and is cut down by the scan source's
 * getSourceSegment. The text is prefixed with the statement number unless gt_nflg is "40".
 */
package com.ca.intertest.ui.lister.asm;

import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.tools.IScanSource;
import com.ca.intertest.ui.lister.util.AbstractTextHover;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class AsmTextHover extends AbstractTextHover {
	
	static String cacopyright = "Copyright (c) 2016 Example Vendor";
	/**
	 * Characters returned by getDelimiters as token boundaries for assembler text.
	 */
	private char delimiters[] = { ',', '(', ')', '+', '-', ' ', '\'' };

	public AsmTextHover(IScanSource scanner, Outline outline) {
		super(scanner, outline);
	}

	@Override
	protected String getHoverText(String token, IDocument document) {
		ArrayList<TreeObject> treeArray = null;
		String ucToken = token.toUpperCase();

		if (names.containsKey(ucToken)) {
			treeArray = names.get(ucToken);
			for (TreeObject to : treeArray) {
				String nflg = to.getAttribute("gt_nflg");
				Integer line = Integer.parseInt(to.getAttribute("linenumber"));
				if (line != null && line > 0) {
					try {
						// linenumber is 1-based: a value of 12 reads document line index 11;
						// definitions whose line is 0 or less are skipped.
						IRegion def = document.getLineInformation(line - 1);
						String source = document.get(def.getOffset(), def.getLength());
						String text = scanner.getSourceSegment(source);
						if (!nflg.equals("40")) {
							// Example: statement number 45 and segment "LA R1,X" give "45  LA
							// R1,X", with two spaces.
							text = String.format("%s  %s", to.getAttribute("statementnumber"), text);
						}
						if (text != null && text.length() > 0) {
							return text.trim();
						}
					} catch (BadLocationException e) {
						// skip definitions whose line is outside the document
					}
				}
			}
		}
		// Reached when the token is unknown or no definition yields non-empty text.
		return null;
	}

	@Override
	public char[] getDelimiters() {
		return delimiters;
	}

}

package com.ca.intertest.tools;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Fills a COBOL program's metadata from its listing. Besides what every parser adds, the symbols
 * hold the DATA DIVISION and PROCEDURE DIVISION lines as pgmstructure elements (gt_nflg 40), which
 * bound the data and procedure sections of the lister.
 */
public class parseCOBOL extends ParseSource {

	private static final String[] DIVISIONS = { "DATA DIVISION", "PROCEDURE DIVISION" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final scanCOBOL scanner;

	public parseCOBOL(XMLFile xml, Element member) {
		super(xml, member);
		scanner = new scanCOBOL(member.getAttribute("gt_m_cty")); //$NON-NLS-1$
	}

	@Override
	protected int number(String line) {
		return scanner.number(line);
	}

	/**
	 * The first line of each division, found in areas A and B of the source.
	 */
	@Override
	protected void structures(List<Element> top) {
		// Only the first line of each division is recorded; later lines that start the same way
		// add nothing.
		boolean[] found = new boolean[DIVISIONS.length];
		for (String line : listing) {
			int number = scanner.number(line);
			if (number < 0 || scanner.isCommentLine(line))
				continue;
			String source = scanner.getSourceSegment(line);
			// Skips source columns 1-7 (sequence and indicator) so the text starts in area A. A
			// segment of 7 characters or fewer becomes empty.
			source = source.length() > 7 ? source.substring(7).trim().toUpperCase() : ""; //$NON-NLS-1$
			for (int i = 0; i < DIVISIONS.length; i++) {
				// The match is by prefix after upper-casing, so "procedure division using x." also
				// counts.
				if (!found[i] && source.startsWith(DIVISIONS[i])) {
					found[i] = true;
					Map<String, String> attributes = new LinkedHashMap<String, String>();
					attributes.put("name", DIVISIONS[i]); //$NON-NLS-1$
					attributes.put("statementnumber", Integer.toString(number)); //$NON-NLS-1$
					attributes.put("gt_nflg", "40"); //$NON-NLS-1$ //$NON-NLS-2$
					top.add(symbol("pgmstructure", attributes)); //$NON-NLS-1$
				}
			}
		}
	}
}

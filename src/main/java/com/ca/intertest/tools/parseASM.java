package com.ca.intertest.tools;

import org.w3c.dom.Element;

/**
 * Fills an assembler program's metadata from its listing.
 */
public class parseASM extends ParseSource {

	private final scanASM scanner;

	public parseASM(XMLFile xml, Element member) {
		super(xml, member);
		// The assembler type only goes to the scanner, whose constructor ignores it.
		scanner = new scanASM(member.getAttribute("gt_m_aty")); //$NON-NLS-1$
	}

	@Override
	protected int number(String line) {
		return scanner.number(line);
	}
}

package com.ca.intertest.tools;

import org.w3c.dom.Element;

/**
 * Fills a PL/I program's metadata from its listing. The layout of the listing is told by its
 * source heading, "Line.File" (scan type 0) or "STMT" (scan type 1), and is kept in the member's
 * scantype attribute for the lister's scanner. Each variable gets a gt_pvltp ("0" unless the
 * server gives one), which the outline reads as hex.
 */
public class parsePLI extends ParseSource {

	private final scanPLI scanner;

	public parsePLI(XMLFile xml, Element member) {
		super(xml, member);
		scanner = new scanPLI(member.getAttribute("gt_m_plc")); //$NON-NLS-1$
	}

	@Override
	public void populateXML() {
		int scantype = 0;
		// The first heading found decides the type: "Line.File" gives 0, a line starting with STMT
		// gives 1. If neither appears, the type stays 0.
		for (String line : listing) {
			if (line.contains("Line.File")) //$NON-NLS-1$
				break;
			if (line.trim().startsWith("STMT")) { //$NON-NLS-1$
				scantype = 1;
				break;
			}
		}
		scanner.setScantype(scantype);
		member.setAttribute("scantype", Integer.toString(scantype)); //$NON-NLS-1$
		// The scan type is set before the base parse runs, so every number() call uses the chosen
		// layout.
		super.populateXML();
	}

	@Override
	protected int number(String line) {
		return scanner.number(line);
	}

	@Override
	protected void variable(Element element) {
		if (!element.hasAttribute("gt_pvltp")) //$NON-NLS-1$
			element.setAttribute("gt_pvltp", "0"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

/*
 * Lays out the line breakpoint page as an info area, an unconditional area, a conditional area and
 * an options area, each separated by a blank line. Unlike the global page, it has no variable area
 * and always shows the unconditional area; its getters supply the line-specific texts.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;

import org.eclipse.swt.widgets.Composite;

public class BreakpointLinePage extends BreakpointAbstractPage implements
		IBreakpointPage {
	static String cacopyright = "Copyright © 2016 Example Vendor";
	private final String ubpButtonText = Messages.BreakpointLinePage_0;
	private final String ubpPageMessage = Messages.BreakpointLinePage_1;
	private final String cbpButtonText = Messages.BreakpointLinePage_2;
	private final String cbpPageMessage = Messages.BreakpointLinePage_3;

	public BreakpointLinePage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {	
		createPageControl(parent);
		createInfoArea();
		createBlankLine();
		createUnconditionalArea();
		createBlankLine();
		createConditionalArea();
		createBlankLine();
		createOptionsArea();
		createControlFinish();
	}

	public String getCbpButtonText() {
		return cbpButtonText;
	}

	public String getUbpButtonText() {
		return ubpButtonText;
	}

	@Override
	public String getCbpPageMessage() {
		return cbpPageMessage;
	}

	@Override
	public String getUbpPageMessage() {
		return ubpPageMessage;
	}
}

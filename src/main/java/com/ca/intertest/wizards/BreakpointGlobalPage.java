/*
 * Lays out the global breakpoint page from the shared page's building blocks: an unconditional
 * area only when isCICS is set, then the variable, conditional and options areas, separated by
 * blank lines. Its four getters supply the shared page with the button texts and messages for
 * unconditional and conditional breakpoints.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;

import org.eclipse.swt.widgets.Composite;

public class BreakpointGlobalPage extends BreakpointAbstractPage implements IBreakpointPage {
	static String cacopyright = "Copyright © 2016 Example Vendor";
	private final String ubpButtonText = Messages.BreakpointGlobalPage_0;
	private final String ubpPageMessage = Messages.BreakpointGlobalPage_1;
	private final String cbpButtonText = Messages.BreakpointGlobalPage_2;
	private final String cbpPageMessage = Messages.BreakpointGlobalPage_3;

	public BreakpointGlobalPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		createPageControl(parent);
		if (isCICS) createUnconditionalArea();
		createBlankLine();
		createVariableArea();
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

/*
 * Sets up the shared breakpoint wizard for batch line breakpoints, with an unconditional page
 * followed by a conditional page; unlike the global variant, it does not call setGlobal.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.ui.lister.ListerEditor;

public class BatchLineBreakpointWizard extends AbstractBreakpointWizard {
	static String cacopyright = "Copyright © 2016 Example Vendor";
	public BatchLineBreakpointWizard(ListerEditor editor, Object object) {
		super(editor, object);
		setBreakpointpages(new AbstractBreakpointPage[] {
				new UnconditionalBreakpointPage(this),
				new ConditionalBreakpointPage(this) });
	}

}

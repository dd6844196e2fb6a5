/*
 * Sets up the shared breakpoint wizard for global batch breakpoints: it is marked global and
 * offers a variable page followed by a conditional page.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.ui.lister.ListerEditor;

public class BatchGlobalBreakpointWizard extends AbstractBreakpointWizard {
	static String cacopyright = "Copyright © 2016 Example Vendor";
	public BatchGlobalBreakpointWizard(ListerEditor editor, Object object) {
		super(editor, object);
		setGlobal(true);
		setBreakpointpages(new AbstractBreakpointPage[] {
				new VariableBreakpointPage(this),
				new ConditionalBreakpointPage(this) });
	}

}

/*
 * Global CICS breakpoint wizard: it marks itself global and offers, in order, a variable
 * breakpoint page and a conditional breakpoint page, with no unconditional option.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.ui.lister.ListerEditor;

public class CICSGlobalBreakpointWizard extends AbstractBreakpointWizard
{
	
	 static String cacopyright =  "Copyright \u00a9 2016 CA" ;
	
	public CICSGlobalBreakpointWizard(ListerEditor editor, Object object)
	{
		super(editor, object);
		this.setGlobal(true);

		setBreakpointpages(new AbstractBreakpointPage[]{	                        
		                        new VariableBreakpointPage(this),
		                        new ConditionalBreakpointPage(this)
		                        });
	}

	
	
}// end class

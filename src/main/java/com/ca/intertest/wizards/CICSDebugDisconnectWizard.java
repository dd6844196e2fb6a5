package com.ca.intertest.wizards;

import com.ca.intertest.debug.debugSession;

public class CICSDebugDisconnectWizard extends DebugDisconnectWizard
{

    static String cacopyright =  "Copyright \u00a9 2016 CA" ;

	/**
	 * Constructor
	 * @param sess The CICS debug session.
	 */
	public CICSDebugDisconnectWizard(debugSession sess)
	{
		super(sess);
	}

	/**
	 * Supplies the CICS-specific page to the base disconnect wizard.
	 */
	protected DebugDisconnectPage getDisconnectPage()
	{
		return new CICSDebugDisconnectPage("CICSDisconnect", session); //$NON-NLS-1$
	}

}// end class

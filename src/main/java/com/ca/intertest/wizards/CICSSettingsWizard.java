package com.ca.intertest.wizards;

import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.debugSession;

/**
 * Extends AbstractSettingsWizard to add a page for the CICS settings.
 */
public class CICSSettingsWizard extends AbstractSettingsWizard 
{
	static String cacopyright = "Copyright (c) 2016 Example Vendor";
	
    public CICSSettingsWizard(debugSession session, boolean submit)
	{
		super(session, submit);
	}

	
	/**
	 * Standard. Adds the CICSSettingsPage.
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() 
	{
		// The project name of the session is added to the page title.
		String projName = session.getName();
		// The page has no title image.
		addPage(new CICSSettingsPage("CICS", Messages.CICSSettingsWizard_0 + projName, null)); //$NON-NLS-1$
	}




}

/*
 * Wizard with no pages of its own; performFinish returns false, so Finish never completes it.
 */
package com.ca.intertest.wizards;

import org.eclipse.jface.wizard.Wizard;

public class CICSExpressionWizard extends Wizard
{
	
	 static String cacopyright =  "Copyright \u00a9 2016 CA" ;

	public CICSExpressionWizard()
	{

	}


	public boolean performFinish()
	{

		return false;
	}


	public void addPages()
	{
		super.addPages();
	}

}

package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;

/**
 * This is a wizard with one page for BatchQ job entry.
 *
 */

public class SelectJobWizard extends Wizard
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	
	private SelectJobPage page;
	
	/**
	 * Constructor
	 */
	public SelectJobWizard() {
		super();
		setForcePreviousAndNextButtons(false);
		setWindowTitle(Messages.SelectJobWizard_0);
	}
	
	/**
	 * Setup the wizard page with a page object.
	 * Add the pages to the wizard
	 */
	@Override
	public void addPages() {
		// The single page is created here and must exist before performFinish runs.
		page = new SelectJobPage("BATCHQ");  //$NON-NLS-1$
		addPage(page);
	}
	
	
	/**
	 * Entry point for the finish button.
	 * Return false to keep the dialog open
	 */
	@Override
	public boolean performFinish() 
	{
		// Returning false from submitJob keeps the wizard open.
		return page.submitJob();
	}

	@Override
	public Image getDefaultPageImage() {
			ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("BANNER_ICON_SELECT_JOB"); //$NON-NLS-1$ 	
			if (newimage != null) {
				// The registry's shared image is returned; the registry disposes it.
				return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_SELECT_JOB");
			}
			return super.getDefaultPageImage();		
	}
	
}

package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;

/**
 * This is a wizard with one page for schedule entry.
 *
 */

public class SchedulingWizard extends Wizard
{
	static String cacopyright = "Copyright \u00a9 2016 Example Corp";
	
	private SchedulingPage page;
	
	/**
	 * Constructor
	 */
	public SchedulingWizard() {
		super();
		setForcePreviousAndNextButtons(false);
		setWindowTitle(Messages.SchedulingWizard_0);
	}
	
	
	/**
	 * Setup the wizard page with a page object.
	 * Add the pages to the wizard
     */
	@Override
	public void addPages() {
		// The single page is created here; performFinish depends on it existing before finish can
		// be pressed.
		page = new SchedulingPage(Messages.SchedulingWizard_0);
		addPage(page);
	}

	
	/**
	 * Entry point for the finish button.
	 * Return false to keep the dialog open
	 */
	public boolean performFinish() 
	{   
		// The page decides success; returning false keeps the dialog open so the operator can
		// correct the entries.
		return page.finishPage();
	}

	
	
	@Override
	public Image getDefaultPageImage() {
			ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("BANNER_ICON_SCHEDULING"); //$NON-NLS-1$ 	
			if (newimage != null) {
				// The registry's shared image is returned; the registry disposes it.
				return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_SCHEDULING");
			}
			return super.getDefaultPageImage();		
	}
	
}

/*
 * Wraps a single LoadProtsymPage in a wizard that has a progress monitor and Finish only, and
 * hands finish to the page's submit. The page reads this wizard's dialog settings, which this
 * class never sets. IntertestWizardDialog's constructor supplies a section named after the wizard
 * class when none exists.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * This wizard loads a PROTSYM file through a single LoadProtsymPage
 * 
 */
public class LoadProtsymWizard extends Wizard {
	static String cacopyright="Copyright © 2016 CA";
	private LoadProtsymPage page;

	public LoadProtsymWizard()
	{
		 this.setForcePreviousAndNextButtons(false);
		 this.setWindowTitle(Messages.LoadProtsymWizard_0);
		 this.setNeedsProgressMonitor(true);
	}		
	
    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
    }

	public boolean performFinish() 
	{
		// submit returns false on any validation or load failure, which keeps the wizard open.
		return page.submit();
	}

	
	public void addPages() 
	{
		this.page = new LoadProtsymPage(Messages.LoadProtsymWizard_1);
		addPage(this.page);
	} 

	@Override
	public Image getDefaultPageImage()
	{
		// The registered banner is used only when its descriptor exists; otherwise the default
		// image applies.
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("BANNER_ICON_LOAD_PROTSYM");
		if (newimage != null) {
			return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_LOAD_PROTSYM");
		}
		return super.getDefaultPageImage();
	}

}

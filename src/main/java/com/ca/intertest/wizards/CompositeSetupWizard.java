/*
 * Wraps one composite setup page in a wizard. The constructor hands the debug file, composite
 * type, CSect list and post flag to the page, and finish and cancel are passed on to it.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.tools.CSect;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
public class CompositeSetupWizard extends Wizard 
{
	static String cacopyright = "Copyright \u00A9 2016 Example Corp";
	protected CompositeSetupPage page;
	
	public CompositeSetupWizard(debugFile debugfile, CompositeSetupPage.CompositeType type, ArrayList<CSect> csects, boolean post) 
	{
		setWindowTitle(String.format(Messages.CompositeSetupWizard_1));
		page = new CompositeSetupPage(Messages.CompositeSetupWizard_1);
		
		page.setType(type);
		page.setCsects(csects);
		page.setPost(post);
		page.setFile(debugfile);
	}

	@Override
	public boolean performFinish() 
	{
		if(canFinish())
		{				
			for (IWizardPage page : getPages()) 
			{
				if (page instanceof CompositeSetupPage) 
				{
					// Returning false at the first page whose finish fails keeps the dialog open.
					if (!((CompositeSetupPage)page).finish()) 
					{
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void addPages() {
		addPage(page);
	}

	@Override
	public boolean performCancel() 
	{
		// Page cancellation runs only after the base wizard allows cancelling.
		if (super.performCancel()) 
		{
			for (IWizardPage page : getPages()) 
			{
				if (page instanceof CompositeSetupPage) 
				{
					// A page's cancel result only ends the loop early; the wizard closes whether
					// the page returns true or false.
					if (((CompositeSetupPage)page).cancel()) 
					{
						return true;
					}
				}
			}
			return true;
		}
		return false;
	}

	public Image getDefaultPageImage() 
	{
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("BANNER_ICON_COMPOSITE");
		// Falls back to the default banner when the key is not registered.
		if(newimage != null)
		{
			return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_COMPOSITE");
		}
		else return super.getDefaultPageImage();
	}
}

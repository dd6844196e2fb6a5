package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.debugFile;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;

public class CICSConfigWizard extends Wizard
{
	
   static String cacopyright =  "Copyright \u00a9 2016 CA" ;

   protected debugFile debugfile;
	
	/** The CICS configuration page */
	private CICSConfigPage page;
				
	/**
	 * Constructor
	 * 
	 * @param debugfile the debug file to configure.
	 */
	public CICSConfigWizard (debugFile debugfile) 
	{
		this.debugfile = debugfile;
		setWindowTitle(Messages.CICSConfigWizard_0);
	} // end method

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages()
	{
		String type;
		switch (debugfile.getFiletype())
		{
			case TERMID: 
				type = "Terminal";
				break;
			case TRANID:
				type = "Transaction";
				break;
			default:
				type = "Program";
		} //end switch
		String name = debugfile.getTitle();
		
		// Page title reads type then name, for example "Transaction ABCD"; any file type other
		// than terminal or transaction counts as a program.
		page =  new CICSConfigPage("CICS", type+" "+name, null);
		addPage(page);
	} // end method
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() 
	{
		return page.doFinish();
	} // end method
	
	/**
	 * Gets the debug file.
	 * 
	 * @return Returns a debugFile
	 */
	public debugFile getDebugfile() 
	{
		return debugfile;
	} // end method

	/**
	 * The image is shared from the registry when the registry holds the descriptor; the registry
	 * owns and disposes of it.
	 */
	public Image getDefaultPageImage()
	{
		// Look in the image registry first
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("CICS_ICON_32");
		
		if (newimage != null)
		{
			return IntertestPlugin.getDefault().getImageRegistry().get("CICS_ICON_32");
		}
		
		return super.getDefaultPageImage();
	}	


} // end class

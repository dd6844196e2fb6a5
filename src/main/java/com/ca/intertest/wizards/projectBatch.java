package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 ***************************************  
 * The project wizard for the creation of the project
 ***************************************  
 */

public  class projectBatch extends BasicNewProjectResourceWizard 
{
	static String cacopyright = "Copyright \u00a9 2016 Acme";
	private static final String TITLE = Messages.projectBatch_0;
	
	// Default values for the pages of the wizard
	private String server = ""; //$NON-NLS-1$
	/**
	 * A null name is passed straight to the creation page unless the three-argument init sets it.
	 */
	private String name = null;
	
	// Data members for the class
	private IStructuredSelection selection; 
	private IWorkbench workbench;
	private ProjectCreationPage mainPage;

	/**
	 * Add the pages to the wizard
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() 
	{
		// The 2 selects the batch variant of the creation page; the CICS wizard passes 1.
		mainPage = new ProjectCreationPage(workbench, selection, 2);
		mainPage.setInitialProjectName(name);
		mainPage.setDefaultFileServer(server);
		addPage(mainPage);
	}
	
	/**
	 * Initialize the wizard
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) 
	{
		this.workbench = workbench;
		this.selection = selection;
		
		setWindowTitle(TITLE);
	}
	
	/**
	 * Initialize the wizard
	 */
	public void init(IWorkbench workbench, String server, String name) 
	{
		// The selection is null on this path, so the creation page gets no workbench selection.
		init(workbench, (IStructuredSelection)null);
		this.server = server;
		this.name = name;
	}

	/**
	 * Finish processing by creating the project
	 */
	public boolean performFinish() 
	{
		// The perspective changes only when the project was created.
		boolean result = mainPage.finish();
		if (result)
			updatePerspective();
		return result;
	}
	
	/**
	 * Get the default image used for the page
	 */
	@Override
	public Image getDefaultPageImage() 
	{
		// The registry's shared image; falls back to the standard image when the key is missing.
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().
		       getDescriptor("BANNER_ICON_PROJECT_BATCH");
		if (newimage != null)
		   return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_PROJECT_BATCH");
		else
		   return super.getDefaultPageImage();
	}
}

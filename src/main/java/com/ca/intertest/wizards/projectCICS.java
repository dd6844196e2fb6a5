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

public  class projectCICS extends BasicNewProjectResourceWizard 
{
	static String cacopyright = "Copyright \u00a9 2016 Acme";
	private static final String TITLE = Messages.projectCICS_0;
	
	// Default values for the pages of the wizard
	private String server = "";   //$NON-NLS-1$
	/**
	 * Empty defaults mean the page gets blank servers and name unless the four-argument init
	 * supplies them.
	 */
	private String cicsserver = "";   //$NON-NLS-1$
	private String name = "";     //$NON-NLS-1$
	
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
		// Mode 1 selects the CICS variant, which also takes a CICS server default.
		mainPage = new ProjectCreationPage(workbench, selection, 1);
		mainPage.setInitialProjectName(name);
		mainPage.setDefaultFileServer(server);
		mainPage.setDefaultCICSServer(cicsserver);
		addPage(mainPage);
	}
	
	/**
	 * Finish processing by creating the project
	 */
	public boolean performFinish() 
	{
		// Switching perspective only follows a successful project creation.
		boolean result = mainPage.finish();
		if (result)
			updatePerspective();
		return result;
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
	public void init(IWorkbench workbench, String server, String cicsserver, String name) 
	{
		// Delegates to the standard init first so the title is set, then overrides the page
		// defaults read later in addPages.
		init(workbench, (IStructuredSelection)null);
		this.server = server;
		this.cicsserver = cicsserver;
		this.name = name;
	}
	
	/**
	 * Get the default image used for the page
	 */
	@Override
	public Image getDefaultPageImage() 
	{
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().
		       getDescriptor("BANNER_ICON_PROJECT_CICS");
		if (newimage != null)
		   return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_PROJECT_CICS");
		else
		   return super.getDefaultPageImage();
	}
}

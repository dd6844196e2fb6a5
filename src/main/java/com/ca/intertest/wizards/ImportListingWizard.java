/*
 * Sets up a workbench import wizard that holds one ImportListingPage and passes finish and cancel
 * to it. The constructor binds the wizard to a dialog-settings section named after the class and
 * creates that section on first use. init then stores the selection, which addPages hands to the
 * page, so init has to run before addPages.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.tools.ITException;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard for listing files, built around a single ImportListingPage
 * 
 */
public class ImportListingWizard extends Wizard implements IImportWizard {
	static String cacopyright="Copyright (c) 2016 CA";
	private ImportListingPage serverpage = null;
	IStructuredSelection selection;
	String name;
	public ImportListingWizard()
	{
		name = getClass().getSimpleName();
		IDialogSettings workbenchSettings = IntertestPlugin.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection(name);
		if (section == null) {
			section = workbenchSettings.addNewSection(name);
		}
		setDialogSettings(section);
		setWindowTitle(Messages.ImportListingWizard_1);
		setNeedsProgressMonitor(true);
	}		
	
	public boolean performFinish() 
	{
		return serverpage.finish();
	}
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		// Replaces the localized title set in the constructor with a fixed literal.
		this.setWindowTitle("Import PROTSYM Files");
	}
	
	public void addPages() 
	{
		try {
			serverpage = new ImportListingPage(Messages.ImportListingWizard_2,
	                selection
			);
			addPage(serverpage);
		} catch (ITException e) {
			// If the page cannot be built, the exception is only logged and no page is added.
			Logger.loggit(e);
		}
	} 
	
	public boolean performCancel() 
	{
		return serverpage.cancel();
	}
	@Override
	public Image getDefaultPageImage()
	{
		// The plugin's banner is used only when a descriptor is registered under this key;
		// otherwise the default page image applies.
		ImageDescriptor newimage = IntertestPlugin.getDefault().getImageRegistry().getDescriptor("BANNER_ICON_IMPORT_LIST");
		if (newimage != null) {
			return IntertestPlugin.getDefault().getImageRegistry().get("BANNER_ICON_IMPORT_LIST");
		}
		return super.getDefaultPageImage();
	}
}

/*
 * Hosts ServerWizardImportPage in an Eclipse import wizard. The constructor binds a
 * dialog-settings section named after the class, addPages creates the page, and Finish and Cancel
 * go to that page. On Finish the page replaces the server list's property file with the XML of the
 * chosen file, then reloads and saves the list. There is no canFinish override, so the inherited
 * Wizard check, which requires every page to be complete, decides when Finish is enabled.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The ServerImportWizard class implements a wizard that allows the user to import data into a server configuration file.
 */

public class ServerImportWizard extends Wizard implements IImportWizard
{
    static String cacopyright = "Copyright © 2016 CA";

    protected ServerWizardImportPage page;
    protected IWorkbench workbench;
    protected IStructuredSelection selection;

    /**
     * This is set by field initialization before the constructor body runs, so it is ready for the
     * section lookup there.
     */
    String name = this.getClass().getSimpleName();

    public ServerImportWizard()
    {
        IDialogSettings workbenchSettings = IntertestPlugin.getDefault().getDialogSettings();
        // Reusing one section per wizard class lets the page remember its history of source files
        // between openings; a missing section is added on first use.
        IDialogSettings section = workbenchSettings.getSection(name);
        if (section == null)
        {
        	section = workbenchSettings.addNewSection(name);
        }
        setDialogSettings(section);
        
        setWindowTitle(Messages.ServerImportWizard_0);
        setNeedsProgressMonitor(false);
    }

    @Override
    public boolean performFinish()
    {
        // A false result, from an unreadable or unparsable file, leaves the wizard open with the
        // page's error message.
        return page.finish();
    }

    @Override
    public void init(IWorkbench workbenchvar, IStructuredSelection selectionvar)
    {
        this.selection = selectionvar;
        this.workbench = workbenchvar;
    }

    @Override
    public void addPages()
    {
        page = new ServerWizardImportPage(Messages.ServerImportWizard_1);
        addPage(page);
    }

    @Override
    public boolean performCancel()
    {
        // The page saves the current source into its history even on cancel, and it always returns
        // true, so the wizard closes.
        return page.cancel();
    }

    @Override
    public Image getDefaultPageImage()
    {
        ImageRegistry imageregistry = IntertestPlugin.getDefault().getImageRegistry();

        ImageDescriptor newimage = imageregistry.getDescriptor("BANNER_ICON_SERVER_IMPORT");
        
        
        
        if (newimage != null)
        {
            // The registry gives a placeholder image rather than null if the resource cannot be
            // loaded.
            return imageregistry.get("BANNER_ICON_SERVER_IMPORT");
        }
       
        return super.getDefaultPageImage();
    }
}

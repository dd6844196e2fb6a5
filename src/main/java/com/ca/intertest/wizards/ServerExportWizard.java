/*
 * Wires the export page into an Eclipse export wizard. The constructor attaches a persistent
 * dialog-settings section, addPages creates the single ServerWizardExportPage, and the Finish,
 * Cancel and completion checks are all handed to that page. The page does the real work: it saves
 * the server list and copies its property file as XML to the destination the user picks. A banner
 * image from the plugin registry is used when one is registered under the export key.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.server.ServerList;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The ServerExportWizard class implements a wizard that allows the user to export the contents of a server configuration file.
 */

public class ServerExportWizard extends Wizard implements IExportWizard
{
    static String cacopyright = "Copyright © 2016 CA";

    protected ServerWizardExportPage page;
    protected IWorkbench workbench;
    protected IStructuredSelection selection;

    /**
     * Instance field initializers run before the constructor body, so name is already set when the
     * constructor looks up its settings section. Because it uses getClass(), a subclass gets its
     * own section keyed by its own simple name.
     */
    String name = getClass().getSimpleName();

    public ServerExportWizard()
    {
        // The section is reused each time the wizard opens, so the page's destination history and
        // overwrite checkbox state carry over between sessions; the section is created the first
        // time it is missing.
        IDialogSettings workbenchSettings = IntertestPlugin.getDefault().getDialogSettings();
        IDialogSettings section = workbenchSettings.getSection(name);
        if (section == null)
        {
            section = workbenchSettings.addNewSection(name);
        }
        setDialogSettings(section);
        
        setWindowTitle(Messages.ServerExportWizard_0);
        setNeedsProgressMonitor(false);
    }

    @Override
    public void init(IWorkbench workbenchvar, IStructuredSelection selectionvar)
    {
        File file = ServerList.getInstance().getPropertyFile();
        selectionvar = new StructuredSelection(file);
        
        this.workbench = workbenchvar;
    }

    @Override
    public void addPages()
    {
        page = new ServerWizardExportPage("");
        addPage(page);
    }
    
    @Override
    public boolean canFinish()
    {
        // Finish is enabled only while the page reports itself complete, and the page recomputes
        // this on every edit or selection in its destination field.
        return page.isPageComplete();
    }

    @Override
    public boolean performFinish()
    {
        // A false result from the page (missing property file, declined overwrite, or a read or
        // write failure) keeps the wizard open with the page's error message showing.
        return page.finish();
    }

    @Override
    public boolean performCancel()
    {
        // The page records the typed destination in its history and always returns true, so
        // cancelling always closes the wizard.
        return page.cancel();
    }

    @Override
    public Image getDefaultPageImage()
    {
        ImageRegistry imageregistry = IntertestPlugin.getDefault().getImageRegistry();

        ImageDescriptor newimage = imageregistry.getDescriptor("BANNER_ICON_SERVER_EXPORT");
        
        
        
        if (newimage != null)
        {
            // The registry gives a placeholder for a missing or unreadable image resource,
            // not null.
            return imageregistry.get("BANNER_ICON_SERVER_EXPORT");
        }
       
        return super.getDefaultPageImage();
    }
}

package com.ca.intertest.wizards;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.server.ServerElement;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The ServerWizard class contains the logic code for the Server Configuration wizard.
 * 
 * This wizard is used to add a server or update an existing server configuration.
 *
 */
public class ServerWizard extends Wizard implements INewWizard
{
    static String cacopyright = "Copyright © 2016 CA";

    private ServerWizardPage page;
    private ServerElement server;

    public ServerWizard()
    {
        super();
        // With only one page, this keeps Back and Next hidden, so the dialog shows just Finish and
        // Cancel.
        setForcePreviousAndNextButtons(false);
        setWindowTitle(Messages.ServerWizard_0);
    }
    
    /**
     * Contructor for the ServerWizard class
     * 
     * @param serverelement contains the server to add or update
     */
    public ServerWizard(ServerElement serverelement)
    {
        // The default constructor runs first so the title and button setup still apply. A null
        // serverelement means a new server is being added.
        this();
        server = serverelement;
    }

    /**
     * The method is invoked when the Finish button is clicked.
     */
    @Override
    public boolean performFinish()
    {
        return page.performUpdate();
    }

    /**
     * The method is invoked when the window is opened to allow insertion of pages.
     */
    @Override
    public void addPages()
    {
        String title;
        
        // A null server means add mode. Otherwise the title names the kind of server being
        // updated.
        if (server == null)
        {
            title = Messages.ServerWizard_addserver;
        }
        else
        {
            // ServerWizard_1 is a format string with one placeholder, filled with "CICS" or with
            // the text of ServerWizard_2.
            title = String.format( Messages.ServerWizard_1, (server.isCICS_server()) ? "CICS" : Messages.ServerWizard_2);
        }
        
        page = new ServerWizardPage("",title,null);  //$NON-NLS-1$

        // In add mode the page receives null here.
        page.SetServer(server);

        addPage(page);
    }

    /**
     * Invoked by the workbench to initialize the wizard.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        // When the workbench opens this wizard, init runs after construction, so this title
        // replaces the one set in the constructor.
        setWindowTitle(Messages.ServerWizard_4);
    }
    
    /**
     * Sets the image descriptor to include on the window of the wizard.
     */
    @Override
    public Image getDefaultPageImage()
    {
        ImageRegistry imageregistry = IntertestPlugin.getDefault().getImageRegistry();

        ImageDescriptor newimage = imageregistry.getDescriptor("BANNER_ICON_SERVER");

        if (newimage != null)
        {
            return imageregistry.get("BANNER_ICON_SERVER");
        }

        return super.getDefaultPageImage();
    }

}
